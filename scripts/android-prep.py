#!/usr/bin/env python3
"""Readies the Android libraries and resources for the Maven build.

androidx POMs name many AARs as jars, and javac, kotlinc and Robolectric read no AAR. So each
androidx AAR in the local repository gets its classes.jar as both `a-v.jar` and `a-v.aar`, its
res/ and manifest kept beside it in `a-v-android/`. Then aapt builds the app's resource package
(src/main/res + the libraries' res/ + assets) with the libraries' R classes, and Robolectric's
test_config.properties points at it. Everything it writes is under target/android.
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
GEN = os.path.join(ROOT, "target", "android")
REPO = os.environ.get("MAVEN_REPO", os.path.expanduser("~/.m2/repository"))
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MVN = ["mvn", "-B", "-q"]


def mvn(args, cwd=ROOT):
    return subprocess.run(MVN + args, cwd=cwd, capture_output=True, text=True)


def missing_jars(output):
    found = re.search(r"could not be resolved: (.*?): (?:Could not find|[\w.-]+:[\w.-]+:\w+:[\w.-]+ was not found|Failure)", output)
    if not found:
        return []
    return sorted(set(re.findall(r"([\w.-]+):([\w.-]+):(?:jar|aar):([\w.-]+)", found.group(1))))


def artifact_dir(group, artifact, version):
    return os.path.join(REPO, *group.split("."), artifact, version)


def fetch_aars(coords):
    """Downloads the AARs of the given coordinates with a throw-away POM."""
    os.makedirs(GEN, exist_ok=True)
    deps = "".join(
        f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>aar</type>"
        "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
        for g, a, v in coords)
    pom = os.path.join(GEN, "aar-fetch.xml")
    with open(pom, "w") as f:
        f.write('<project><modelVersion>4.0.0</modelVersion><groupId>local</groupId><artifactId>aar-fetch</artifactId>'
                f'<version>1</version><dependencies>{deps}</dependencies></project>')
    result = mvn(["-f", pom, "dependency:resolve"])
    if result.returncode != 0:
        sys.exit("could not fetch the AARs:\n" + result.stdout[-4000:])


def unpack(group, artifact, version):
    """Keeps an AAR's res/ and manifest beside it, then puts its classes.jar in place of the jar and the AAR."""
    folder = artifact_dir(group, artifact, version)
    base = os.path.join(folder, f"{artifact}-{version}")
    kept = base + "-android"
    if not os.path.isdir(kept):
        with zipfile.ZipFile(base + ".aar") as aar:
            names = aar.namelist()
            os.makedirs(kept + ".tmp", exist_ok=True)
            for name in names:
                if name.startswith("res/") or name == "AndroidManifest.xml" or name == "classes.jar":
                    aar.extract(name, kept + ".tmp")
        classes = os.path.join(kept + ".tmp", "classes.jar")
        if not os.path.exists(classes):
            zipfile.ZipFile(classes, "w").close()
        os.replace(kept + ".tmp", kept)
    if os.path.exists(os.path.join(kept, "done")):
        return
    for suffix in (".jar", ".aar"):
        shutil.copyfile(os.path.join(kept, "classes.jar"), base + suffix)
    with open(os.path.join(folder, "_remote.repositories"), "a") as f:
        f.write(f"{artifact}-{version}.jar>=\n")
    open(os.path.join(kept, "done"), "w").close()


def resolve():
    for _ in range(4):
        result = mvn(["dependency:resolve"])
        coords = missing_jars(result.stdout)
        if result.returncode == 0:
            return
        if not coords:
            sys.exit("dependency resolution failed:\n" + result.stdout[-4000:])
        fetch_aars(coords)
        for coord in coords:
            unpack(*coord)
    sys.exit("dependencies still unresolved")


def unpack_aar_typed():
    """AARs that POMs name as aar: the same treatment, found by their files in the local repository."""
    listing = os.path.join(GEN, "deps.txt")
    result = mvn(["dependency:list", "-DoutputAbsoluteArtifactFilename=true", f"-DoutputFile={listing}"])
    if result.returncode != 0:
        sys.exit("dependency:list failed:\n" + result.stdout[-4000:])
    libraries = []
    for line in open(listing):
        parts = line.strip().split(":")
        if len(parts) < 6:
            continue
        group, artifact, kind, version = parts[0], parts[1], parts[2], parts[3]
        base = os.path.join(artifact_dir(group, artifact, version), f"{artifact}-{version}")
        if os.path.exists(base + ".aar") or os.path.isdir(base + "-android"):
            unpack(group, artifact, version)
            libraries.append(base + "-android")
    return sorted(set(libraries))


def aar_ids_fixed(res):
    """aapt 1 takes `<item type="id">` where AARs write `<id>`, and knows no API 31 lStar attribute."""
    for folder, _, files in os.walk(res):
        for name in files:
            if not name.endswith(".xml") or os.path.basename(folder).split("-")[0] != "values":
                continue
            path = os.path.join(folder, name)
            text = open(path, encoding="utf-8").read()
            fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            fixed = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", fixed)
            if fixed != text:
                open(path, "w", encoding="utf-8").write(fixed)


def build_resources(libraries):
    out = os.path.join(GEN, "r")
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(out)
    packages, res_dirs = [], []
    for lib in libraries:
        res = os.path.join(lib, "res")
        manifest = os.path.join(lib, "AndroidManifest.xml")
        if not os.path.isdir(res) or not os.listdir(res) or not os.path.exists(manifest):
            continue
        aar_ids_fixed(res)
        package = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read()).group(1)
        packages.append(package)
        res_dirs.append(res)
    apk = os.path.join(GEN, "resources.ap_")
    # The test build's merged manifest: the app's, plus the bare activity that Compose screen tests host (what
    # androidx.compose.ui:ui-test-manifest adds), less dataExtractionRules, which Android 10's framework that aapt
    # links against does not know (API 31). Robolectric reads it from the package.
    manifest = open(os.path.join(ROOT, "src/main/AndroidManifest.xml"), encoding="utf-8").read()
    merged = os.path.join(GEN, "manifest", "AndroidManifest.xml")
    os.makedirs(os.path.dirname(merged), exist_ok=True)
    open(merged, "w", encoding="utf-8").write(re.sub(r'\s*android:dataExtractionRules="[^"]*"', "", manifest).replace(
        "    </application>",
        '        <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n'
        "    </application>"))
    command = ["aapt", "package", "-f", "--auto-add-overlay", "-I", FRAMEWORK,
               "-M", merged,
               "-S", os.path.join(ROOT, "src/main/res"), "-A", os.path.join(ROOT, "src/main/assets"),
               "-F", apk, "-m", "-J", out, "--extra-packages", ":".join(sorted(set(packages)))]
    for res in res_dirs:
        command += ["-S", res]
    result = subprocess.run(command, capture_output=True, text=True)
    if result.returncode != 0:
        sys.exit("aapt failed:\n" + result.stderr[-6000:])
    # The app's own R stays src/main/java/.../R.java, whose ids res/values/public.xml pins.
    os.remove(os.path.join(out, "com", "mivivex", "tabletqueue", "R.java"))
    config = os.path.join(GEN, "test-config", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write(f"android_resource_apk={apk}\n"
                f"android_merged_manifest={merged}\n"
                f"android_merged_assets={os.path.join(ROOT, 'src/main/assets')}\n"
                "android_custom_package=com.mivivex.tabletqueue\n")


def main():
    resolve()
    build_resources(unpack_aar_typed())


if __name__ == "__main__":
    main()

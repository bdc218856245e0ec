#!/usr/bin/env python3
"""Build step run by the pom in generate-sources: unpacks the AARs that Maven copied to
target/aars, puts their classes on the class paths, and runs Debian's aapt to make R and the
resources apk that Robolectric loads."""
import glob
import os
import re
import subprocess
import zipfile

ROOT = os.path.dirname(os.path.abspath(__file__))
TARGET = os.path.join(ROOT, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
EXTRA_PACKAGES = ["android.support.compat", "android.support.coordinatorlayout",
                  "android.support.mediacompat", "android.support.v7.appcompat",
                  "androidx.appcompat", "androidx.appcompat.resources", "androidx.core",
                  "com.jsibbold.zoomage", "com.mikhaellopez.circularprogressbar",
                  "de.hdodenhof.circleimageview"]
ATTR = re.compile(r'<attr\b([^>]*?)(/>|>.*?</attr>)', re.S)


def unpack(scope, classes):
    """Unpacks each AAR of a scope; returns the res folders, androidx's last."""
    support, androidx = [], []
    for aar in sorted(glob.glob(os.path.join(TARGET, "aars", scope, "*.aar"))):
        name = os.path.basename(aar)[:-4]
        folder = os.path.join(TARGET, "aar", name)
        with zipfile.ZipFile(aar) as z:
            z.extractall(folder)
        jar = os.path.join(folder, "classes.jar")
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF/")
                                       and not (name.startswith("androidx.") and n.startswith("android/support/"))])
        res = os.path.join(folder, "res")
        if os.path.isdir(res) and os.listdir(res):
            (androidx if name.startswith("androidx.") else support).append(res)
    return support, androidx


def values_files(folders):
    return [f for d in folders for f in glob.glob(os.path.join(d, "values*", "*.xml"))]


def name(match):
    return re.search(r'name="([^"]+)"', match.group(1)).group(1)


def has_values(match):
    return "<enum" in match.group(2) or "<flag" in match.group(2)


def plain_references(support, androidx):
    """aapt v1 refuses an attr with enum or flag values defined in both the support library and
    androidx; the support side's copies become plain references, androidx keeps the definitions."""
    shared = {name(m) for f in values_files(androidx)
              for m in ATTR.finditer(open(f, encoding="utf-8").read()) if has_values(m)}
    for path in values_files(support):
        text = open(path, encoding="utf-8").read()
        new = ATTR.sub(lambda m: '<attr name="%s"/>' % name(m) if has_values(m) and name(m) in shared else m.group(0), text)
        if new != text:
            open(path, "w", encoding="utf-8").write(new)


def main():
    classes = os.path.join(TARGET, "classes")
    test_classes = os.path.join(TARGET, "test-classes")
    generated = os.path.join(TARGET, "generated-sources", "r")
    for d in (classes, test_classes, generated):
        os.makedirs(d, exist_ok=True)
    support, androidx = unpack("main", classes)
    unpack("test", test_classes)
    plain_references(support, androidx)
    manifest = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
    apk = os.path.join(TARGET, "resources.ap_")
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest,
               "-S", os.path.join(ROOT, "src", "main", "res")]
    for res in support + androidx:
        command += ["-S", res]
    command += ["-I", FRAMEWORK, "-J", generated, "-F", apk,
                "--extra-packages", ":".join(EXTRA_PACKAGES)]
    subprocess.run(command, check=True)
    config = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\n"
                "android_custom_package=com.nordevel.saverigtv\n" % (manifest, apk))


if __name__ == "__main__":
    main()

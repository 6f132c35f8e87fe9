#!/usr/bin/env python3
"""Android steps Maven has no plugin for: puts the AARs' classes on the class path, cleans their res/
for Debian's aapt and runs aapt (R.java and resources.ap_).

Usage: android_build.py <project dir> <target dir>
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
OWN_PACKAGES = ["com.game.common", "com.game.slot"]


def extract_jar(jar, classes):
    with zipfile.ZipFile(jar) as z:
        for entry in z.namelist():
            # Kotlin finds an AAR's top-level functions (viewModelScope, edit, ...) through its
            # META-INF/*.kotlin_module, so that file is kept
            if entry.endswith("/") or entry.startswith("META-INF/") and not entry.endswith(".kotlin_module"):
                continue
            dest = os.path.join(classes, entry)
            if os.path.exists(dest):  # the app's own compiled class wins
                continue
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            with open(dest, "wb") as f:
                f.write(z.read(entry))


MACRO = re.compile(r'<macro name="([^"]+)">([^<]*)</macro>')


def clean_values(text, macros):
    text = MACRO.sub("", text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    text = re.sub(r'<attr ((?:format="[^"]*"\s+)?)name="(android:[^"]+)"(\s+format="[^"]*")?',
                  r'<attr name="\2"', text)
    return text


def clean_res(src, dest, macros):
    for root, dirs, files in os.walk(src):
        folder = os.path.basename(root)
        if re.search(r"-v3\d\b", folder):
            continue
        for name in files:
            path = os.path.join(root, name)
            out = os.path.join(dest, os.path.relpath(path, src))
            os.makedirs(os.path.dirname(out), exist_ok=True)
            if not name.endswith(".xml"):
                shutil.copy2(path, out)
                continue
            with open(path, encoding="utf-8") as f:
                text = f.read()
            text = re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), text)
            if folder.startswith("values"):
                text = clean_values(text, macros)
            if folder.startswith("layout"):
                text = text.replace('"@id/', '"@+id/')
            # framework-res (Android 10) has no android:lStar: keep it as a local attribute
            text = text.replace('<attr name="android:lStar"', '<attr format="float" name="lStarCompat"')
            text = text.replace('android:lStar=', 'app:lStarCompat=')
            if 'app:lStarCompat=' in text and 'xmlns:app=' not in text:
                text = re.sub(r"(<\w+)", r'\1 xmlns:app="http://schemas.android.com/apk/res-auto"', text, count=1)
            with open(out, "w", encoding="utf-8") as f:
                f.write(text)


def prepare_aars(target):
    classes = os.path.join(target, "classes")
    with open(os.path.join(target, "aars.txt")) as f:
        aars = [p for p in f.read().strip().split(os.pathsep) if p.endswith(".aar")]
    res_dirs, packages = [], []
    for aar in aars:
        name = os.path.basename(aar)[:-4]
        unpacked = os.path.join(target, "aars", name)
        if not os.path.exists(os.path.join(unpacked, ".done")):
            shutil.rmtree(unpacked, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(unpacked)
            jars = [os.path.join(unpacked, "classes.jar")]
            libs = os.path.join(unpacked, "libs")
            if os.path.isdir(libs):
                jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
            for jar in jars:
                if os.path.exists(jar):
                    extract_jar(jar, classes)
            open(os.path.join(unpacked, ".done"), "w").close()
        rtxt = os.path.join(unpacked, "R.txt")
        res = os.path.join(unpacked, "res")
        if not (os.path.isdir(res) and os.path.exists(rtxt) and os.path.getsize(rtxt) > 0):
            continue
        with open(os.path.join(unpacked, "AndroidManifest.xml"), encoding="utf-8") as f:
            packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
        cleaned = os.path.join(target, "aar-res", name)
        if not os.path.isdir(cleaned):
            macros = {}
            for root, _, files in os.walk(res):
                for fn in files:
                    if fn.endswith(".xml") and os.path.basename(root).startswith("values"):
                        with open(os.path.join(root, fn), encoding="utf-8") as f:
                            macros.update(MACRO.findall(f.read()))
            clean_res(res, cleaned, macros)
        res_dirs.append(cleaned)
    return res_dirs, packages


def run_aapt(base, target, res_dirs, packages):
    gen = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(base, "src", "main", "AndroidManifest.xml"),
           "-S", os.path.join(base, "src", "main", "res")]
    for d in res_dirs:
        cmd += ["-S", d]
    assets = os.path.join(base, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    extra = [p for p in dict.fromkeys(OWN_PACKAGES + packages) if p != "com.game.fortune"]
    cmd += ["-I", FRAMEWORK, "--extra-packages", ":".join(extra),
            "-J", gen, "-F", os.path.join(target, "resources.ap_")]
    subprocess.run(cmd, check=True)
    # androidx classes read the renamed attribute's index under its original name
    for root, _, files in os.walk(gen):
        for name in files:
            path = os.path.join(root, name)
            with open(path, encoding="utf-8") as f:
                text = f.read()
            if "_lStarCompat" in text:
                with open(path, "w", encoding="utf-8") as f:
                    f.write(text.replace("_lStarCompat", "_android_lStar"))


def main():
    base, target = sys.argv[1], sys.argv[2]
    os.makedirs(os.path.join(target, "classes"), exist_ok=True)
    res_dirs, packages = prepare_aars(target)
    run_aapt(base, target, res_dirs, packages)


if __name__ == "__main__":
    main()

#!/usr/bin/env python3
"""Build step: opens the AARs that Maven copied, puts their classes on the class path and makes
R.java and resources.ap_ with Debian's aapt 1 from the app's res and the libraries' res.

aapt 1 refuses modern library res as shipped, so a copy of each library's res is rewritten first
(the rules in shared/BUILD-NOTES.md). Usage: android_res.py <target dir> <project dir>
"""
import glob, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGES = ["com.pelbenor.app", "com.pelbenor.app.nativeapp"]


def framework_attrs():
    out = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True,
                         text=True, check=True).stdout
    return set(re.findall(r"android:attr/(\w+)", out))


def open_aars(target):
    libs = []
    for aar in sorted(glob.glob(os.path.join(target, "aars", "*.aar"))):
        name = os.path.basename(aar)[:-4]
        home = os.path.join(target, "aar", name)
        shutil.rmtree(home, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(home)
        manifest = open(os.path.join(home, "AndroidManifest.xml")).read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        # the test libraries' classes (androidx.test) go on the test class path only
        out = os.path.join(target, "test-classes" if package.startswith("androidx.test") else "classes")
        for jar in [os.path.join(home, "classes.jar")] + glob.glob(os.path.join(home, "libs", "*.jar")):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    names = [n for n in z.namelist() if not n.startswith("META-INF/") or n.endswith(".kotlin_module")]
                    z.extractall(out, names)
                    if out.endswith("classes"):  # a copy for kotlinc, see the pom
                        z.extractall(os.path.join(target, "aar-classes"), names)
        libs.append((name, package, os.path.join(home, "res")))
    return libs


def rewrite(libs, target, known):
    macros, percent = {}, {}
    files = []
    for name, _, res in libs:
        if not os.path.isdir(res):
            continue
        for folder in sorted(os.listdir(res)):
            if re.search(r"-v3\d", folder):
                continue  # rule 1
            for f in sorted(glob.glob(os.path.join(res, folder, "*"))):
                files.append((name, folder, f))
                if f.endswith(".xml") and folder.startswith("values"):
                    text = open(f, encoding="utf-8").read()
                    macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text))
                    percent.update(re.findall(r'<dimen name="([^"]+)">([^<]*%)</dimen>', text))
    unknown = set()
    out_root = os.path.join(target, "libres")
    shutil.rmtree(out_root, ignore_errors=True)
    for name, folder, f in files:
        dest = os.path.join(out_root, name, folder, os.path.basename(f))
        os.makedirs(os.path.dirname(dest), exist_ok=True)
        if not f.endswith(".xml"):
            shutil.copy(f, dest)
            continue
        text = open(f, encoding="utf-8").read()
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)  # rule 2
        text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)  # rule 3
        text = re.sub(r"@macro/(\w+)", lambda m: macros.get(m.group(1), m.group(0)), text)
        text = re.sub(r'\s*<dimen name="[^"]+">[^<]*%</dimen>', "", text)  # rule 4
        text = re.sub(r"@dimen/(\w+)", lambda m: percent.get(m.group(1), m.group(0)), text)
        text = text.replace('"@id/', '"@+id/')  # rule 5

        def styleable(m):  # rules 6 and 7
            seen, lines = set(), []
            for line in m.group(0).split("\n"):
                a = re.search(r'<attr[^>]*name="android:(\w+)"', line)
                if a:
                    if a.group(1) in seen:
                        continue
                    seen.add(a.group(1))
                    line = re.sub(r'\s+format="[^"]*"', "", line)
                    if a.group(1) not in known:
                        unknown.add(a.group(1))
                        line = line.replace('"android:%s"' % a.group(1), '"android_%s"' % a.group(1))
                lines.append(line)
            return "\n".join(lines)
        text = re.sub(r"<declare-styleable.*?</declare-styleable>", styleable, text, flags=re.S)
        text = re.sub(r'\s*<item name="android:(\w+)"[^>]*>[^<]*</item>',
                      lambda m: "" if m.group(1) not in known else m.group(0), text)
        text = re.sub(r'\s+android:(\w+)="[^"]*"',
                      lambda m: "" if m.group(1) not in known else m.group(0), text)
        open(dest, "w", encoding="utf-8").write(text)
    values = os.path.join(out_root, "zz_android_attrs", "values")
    os.makedirs(values, exist_ok=True)
    with open(os.path.join(values, "attrs.xml"), "w") as fh:
        fh.write("<resources>\n")
        for a in sorted(unknown):
            fh.write('  <attr name="android_%s" format="reference|string|integer|boolean|color|float'
                     '|dimension|fraction"/>\n' % a)
        fh.write("</resources>\n")
    return [os.path.join(out_root, n) for n in sorted(os.listdir(out_root))]


def main():
    target, project = sys.argv[1], sys.argv[2]
    libs = open_aars(target)
    known = framework_attrs()
    lib_res = rewrite(libs, target, known)
    gen = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    packages = APP_PACKAGES[1:] + sorted({p for _, p, r in libs if os.path.isdir(r)})
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-J", gen,
           "-M", os.path.join(project, "src/main/AndroidManifest.xml"),
           "-S", os.path.join(project, "src/main/res")]
    for r in lib_res:
        cmd += ["-S", r]
    if os.path.isdir(os.path.join(project, "src/main/assets")):
        cmd += ["-A", os.path.join(project, "src/main/assets")]
    cmd += ["-I", FRAMEWORK, "--extra-packages", ":".join(packages),
            "-F", os.path.join(target, "resources.ap_")]
    subprocess.run(cmd, check=True)


main()

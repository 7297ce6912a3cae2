#!/usr/bin/env python3
"""Build step (generate-sources): makes R and target/resources.ap_ with Debian's aapt.

- pins the ids that the first commit's R files give (a values/public.xml in target/, never in src/)
  for each resource that src/main/res ships;
- unpacks each AAR (target/aar/<name>.aar) and takes it into the build into the build: its classes.jar into target/classes,
  its res/ and its package to aapt;
- compiles the generated R classes into target/classes (the committed R files stay out of compilation);
- makes res/xml/portal.xml (ContextCloudActivity's portal) from portaldefault1.xml (MainActivity's), with
  its own appid and root function, so that the two starts show one portal;
- writes com/android/tools/test_config.properties for Robolectric.
"""
import glob, os, re, subprocess, sys, zipfile, xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = sys.argv[1] if len(sys.argv) > 1 else os.path.join(ROOT, "target")
RES = os.path.join(ROOT, "src/main/res")
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
ASSETS = os.path.join(ROOT, "src/main/assets")
FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk"
PINNED_R = ["src/main/java/com/telvanex/main/R.java",
            "src/main/java/net/simonvt/datetimepicker/R.java"]
OWN_PACKAGES = ["com.telvanex.framework", "net.simonvt.datetimepicker", "com.telvanex.main.contextcloud"]
ANDROID_NS = "{http://schemas.android.com/apk/res/android}"


def pinned_ids():
    ids, used = {}, set()
    for path in PINNED_R:
        kind = None
        for line in open(os.path.join(ROOT, path), encoding="utf-8"):
            m = re.match(r"\s*public static final class (\w+)", line)
            if m:
                kind = m.group(1)
                continue
            m = re.search(r"int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;", line)
            if m and kind and kind != "styleable":
                value = "0x%08x" % int(m.group(2), 0)
                if (kind, m.group(1)) not in ids and value not in used:
                    ids[(kind, m.group(1))] = value
                    used.add(value)
    return ids


def shipped():
    """(type, name) of each resource that src/main/res holds."""
    found = set()
    if not os.path.isdir(RES):
        return found
    for d in os.listdir(RES):
        kind = d.split("-")[0]
        folder = os.path.join(RES, d)
        for f in os.listdir(folder):
            path = os.path.join(folder, f)
            if kind != "values":
                found.add((kind, f.split(".")[0]))
            if not f.endswith(".xml"):
                continue
            text = open(path, encoding="utf-8").read()
            for name in re.findall(r'@\+id/([\w.]+)', text):
                found.add(("id", name))
            if kind != "values":
                continue
            for el in ET.parse(path).getroot():
                tag, name = el.tag, el.get("name")
                if not name:
                    continue
                if tag == "item":
                    tag = el.get("type") or "item"
                elif tag in ("string-array", "integer-array"):
                    tag = "array"
                elif tag == "declare-styleable":
                    for attr in el.iter("attr"):
                        found.add(("attr", attr.get("name")))
                    continue
                found.add((tag, name))
    return found


def write_public(folder):
    ids, have = pinned_ids(), shipped()
    by_field = {}
    for kind, name in have:
        by_field[(kind, name.replace(".", "_"))] = name
    lines, id_items = [], []
    for (kind, field), value in sorted(ids.items(), key=lambda kv: kv[1]):
        name = by_field.get((kind, field))
        if name and not name.startswith("android:"):
            lines.append('  <public type="%s" name="%s" id="%s"/>' % (kind, name, value))
            if kind == "id":  # aapt wants a pinned id defined in values, not only by @+id
                id_items.append('  <item type="id" name="%s"/>' % name)
    os.makedirs(os.path.join(folder, "values"), exist_ok=True)
    with open(os.path.join(folder, "values", "public.xml"), "w", encoding="utf-8") as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n' % "\n".join(lines))
    with open(os.path.join(folder, "values", "ids.xml"), "w", encoding="utf-8") as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n' % "\n".join(id_items))


def write_portal(folder):
    text = open(os.path.join(RES, "xml", "portaldefault1.xml"), encoding="utf-8").read()
    text = text.replace("<appid>portaldefault1</appid>", "<appid>portal</appid>", 1)
    text = text.replace("<approotid>index</approotid>", "<approotid>login</approotid>", 1)
    os.makedirs(os.path.join(folder, "xml"), exist_ok=True)
    with open(os.path.join(folder, "xml", "portal.xml"), "w", encoding="utf-8") as out:
        out.write(text)


def aars(classes):
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(TARGET, "aar", "*.aar"))):
        folder = aar[:-4]
        if not os.path.isdir(folder):
            with zipfile.ZipFile(aar) as z:
                z.extractall(folder)
        jar = os.path.join(folder, "classes.jar")
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for n in z.namelist():
                    if n.endswith(".class") and not n.startswith("META-INF"):
                        z.extract(n, classes)
        manifest = os.path.join(folder, "AndroidManifest.xml")
        if os.path.isdir(os.path.join(folder, "res")) and os.path.exists(manifest):
            res_dirs.append(os.path.join(folder, "res"))
            packages.append(ET.parse(manifest).getroot().get("package"))
    return res_dirs, packages


def main():
    classes = os.path.join(TARGET, "classes")
    gen = os.path.join(TARGET, "generated-sources", "r")
    public = os.path.join(TARGET, "public-res")
    os.makedirs(classes, exist_ok=True)
    os.makedirs(gen, exist_ok=True)
    write_public(public)
    write_portal(public)
    res_dirs, packages = aars(classes)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST,
           "-S", public]
    if os.path.isdir(RES):
        cmd += ["-S", RES]
    for d in res_dirs:
        cmd += ["-S", d]
    if os.path.isdir(ASSETS):
        cmd += ["-A", ASSETS]
    cmd += ["-I", FRAMEWORK_RES, "-J", gen, "-F", os.path.join(TARGET, "resources.ap_"),
            "--extra-packages", ":".join(OWN_PACKAGES + [p for p in packages if p])]
    subprocess.run(cmd, check=True)
    sources = glob.glob(os.path.join(gen, "**", "*.java"), recursive=True)
    subprocess.run(["javac", "--release", "8", "-nowarn", "-encoding", "UTF-8", "-d", classes] + sources, check=True)
    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as out:
        out.write("android_resource_apk=%s\n" % os.path.join(TARGET, "resources.ap_"))
        out.write("android_merged_manifest=%s\n" % MANIFEST)
        out.write("android_merged_assets=%s\n" % ASSETS)
        out.write("android_custom_package=com.telvanex.main\n")


if __name__ == "__main__":
    main()

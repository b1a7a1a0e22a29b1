#!/usr/bin/env python3
"""Build step: copies src/main/res to OUT and adds the two value files aapt needs to keep R.java's ids.

usage: public_res.py SRC_RES R_JAVA OUT_RES
Every resource that exists in SRC_RES gets a <public> entry with its id from the committed R.java, and
every id that a layout or menu makes with @+id/ gets an <item type="id"/>, so that aapt assigns exactly
the committed ids. A resource that R.java lacks is reported here; check-r.sh then fails the build.
"""
import os
import re
import shutil
import sys
import xml.etree.ElementTree as ET

FILE_TYPES = ("layout", "drawable", "anim", "animator", "raw", "menu", "color", "xml", "mipmap")
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "array": "array",
              "string-array": "array", "integer-array": "array", "attr": "attr", "bool": "bool",
              "integer": "integer", "plurals": "plurals", "drawable": "drawable"}


def read_r(path):
    ids, kind = {}, None
    for line in open(path, encoding="utf-8"):
        m = re.search(r"class (\w+) \{", line)
        if m:
            kind = m.group(1)
        m = re.search(r"final int (\w+)\s*=\s*(0x[0-9a-fA-F]+)", line)
        if m:
            ids[(kind, m.group(1))] = m.group(2)
    return ids


def main(src, r_java, out):
    r = read_r(r_java)
    shutil.rmtree(out, ignore_errors=True)
    shutil.copytree(src, out)
    found, made_ids, defined_ids = set(), set(), set()
    for folder in sorted(os.listdir(src)):
        kind = folder.split("-")[0]
        for name in sorted(os.listdir(os.path.join(src, folder))):
            path = os.path.join(src, folder, name)
            if name.endswith(".xml"):
                made_ids.update(re.findall(r"@\+id/(\w+)", open(path, encoding="utf-8").read()))
            if kind in FILE_TYPES:
                found.add((kind, name.split(".")[0]))
            elif kind == "values":
                for el in ET.parse(path).getroot():
                    tag, rname = el.tag, el.get("name")
                    if tag == "declare-styleable":
                        found.update(("attr", a.get("name")) for a in el if a.get("format") or len(a))
                    elif tag == "item" and el.get("type"):
                        found.add((el.get("type"), rname))
                        if el.get("type") == "id":
                            defined_ids.add(rname)
                    elif tag in VALUE_TAGS:
                        found.add((VALUE_TAGS[tag], rname))
    found.update(("id", n) for n in made_ids)
    public, missing = [], []
    for kind, name in sorted(found):
        key = (kind, name.replace(".", "_"))
        if key in r:
            public.append('  <public type="%s" name="%s" id="%s"/>' % (kind, name, r[key]))
        else:
            missing.append("%s/%s" % (kind, name))
    if missing:
        print("not in R.java: " + " ".join(missing))
    values = os.path.join(out, "values")
    os.makedirs(values, exist_ok=True)
    with open(os.path.join(values, "zz_public.xml"), "w", encoding="utf-8") as f:
        f.write("<resources>\n%s\n</resources>\n" % "\n".join(public))
    with open(os.path.join(values, "zz_ids.xml"), "w", encoding="utf-8") as f:
        f.write("<resources>\n%s\n</resources>\n" % "\n".join(
            '  <item type="id" name="%s"/>' % n for n in sorted(made_ids - defined_ids)))


if __name__ == "__main__":
    main(*sys.argv[1:4])

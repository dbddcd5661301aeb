#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml from the committed R.java.

aapt gives each resource the id that R.java holds for it, so R.java stays the only R.
public.xml lists every resource that exists under res/ (and only those); ids.xml
declares every id that a layout or menu names. Run from the project's root."""
import os, re

RES = 'src/main/res'
R_JAVA = 'src/main/java/cytalor/trader/R.java'

ids = {}
kind = None
for line in open(R_JAVA):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
    m = re.match(r'\s*public static final int (\w+)=(0x[0-9a-f]+);', line)
    if m:
        ids[(kind, m.group(1))] = m.group(2)

present = set()
for folder in sorted(os.listdir(RES)):
    kind = folder.split('-')[0]
    path = os.path.join(RES, folder)
    for name in sorted(os.listdir(path)):
        text = open(os.path.join(path, name), encoding='utf-8', errors='replace').read() \
            if name.endswith('.xml') else ''
        if kind == 'values':
            if name in ('public.xml', 'ids.xml'):
                continue
            for tag, res in re.findall(r'<(string|color|style|dimen|array|string-array|integer-array|item)\s+[^>]*?name="([^"]+)"', text):
                if tag == 'item':
                    t = re.search(r'<item\s+[^>]*name="%s"[^>]*type="(\w+)"' % re.escape(res), text)
                    if not t:
                        continue
                    tag = t.group(1)
                present.add(({'string-array': 'array', 'integer-array': 'array'}.get(tag, tag), res))
        else:
            present.add((kind, name.split('.')[0]))
        if kind in ('layout', 'menu'):
            for res in re.findall(r'@\+?id/(\w+)', text):
                present.add(('id', res))

missing = sorted(p for p in present if p not in ids)
if missing:
    raise SystemExit('not in R.java: %s' % missing)
with open(os.path.join(RES, 'values', 'ids.xml'), 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind, name in sorted(p for p in present if p[0] == 'id'):
        f.write('  <item type="id" name="%s"/>\n' % name)
    f.write('</resources>\n')
with open(os.path.join(RES, 'values', 'public.xml'), 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind, name in sorted(present):
        f.write('  <public type="%s" name="%s" id="%s"/>\n' % (kind, name, ids[(kind, name)]))
    f.write('</resources>\n')

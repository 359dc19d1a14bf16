#!/usr/bin/env python3
"""Flatten the Android dependency graph Gradle-style (highest version wins) into explicit Maven
<dependency> entries with the right <type> (aar/jar) and a wildcard exclusion, because the POMs of
AndroidX KMP '-android' artifacts and of material name AAR siblings without <type>aar</type>, and pin
siblings with hard ranges like [1.9.0], which Maven cannot resolve.
usage: flatten.py REPO g:a:v [g:a:v ...]  > deps.xml"""
import os, re, subprocess, sys, tempfile, xml.etree.ElementTree as ET

REPO = sys.argv[1]
ROOTS = sys.argv[2:]
FLAT_GROUPS = tuple(os.environ.get('FLAT_GROUPS', 'androidx.,com.google.android.material').split(','))
NS = '{http://maven.apache.org/POM/4.0.0}'

def vkey(v):
    out = []
    for p in re.split(r'[.\-]', v):
        if p.isdigit(): out.append((1, int(p), ''))
        else:
            rank = {'alpha': -4, 'beta': -3, 'rc': -2}.get(re.sub(r'\d+', '', p.lower()), -1)
            out.append((0 if rank < 0 else 1, rank, p))
    return out + [(1, 0, '')] * (6 - len(out))

def pom_path(g, a, v):
    return os.path.join(REPO, *g.split('.'), a, v, f'{a}-{v}.pom')

def fetch(gavs):
    missing = [x for x in gavs if not os.path.exists(pom_path(*x))]
    if not missing: return
    deps = ''.join(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
                   f'<type>pom</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
                   for g, a, v in missing)
    d = tempfile.mkdtemp()
    open(os.path.join(d, 'pom.xml'), 'w').write(
        f'<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion><groupId>x</groupId>'
        f'<artifactId>fetch</artifactId><version>1</version><dependencies>{deps}</dependencies></project>')
    r = subprocess.run(['mvn', '-B', '-q', f'-Dmaven.repo.local={REPO}', '-f', os.path.join(d, 'pom.xml'),
                    'dependency:resolve'], check=False, stdout=sys.stderr)
    if r.returncode and len(missing) > 1:
        from concurrent.futures import ThreadPoolExecutor
        with ThreadPoolExecutor(8) as ex: list(ex.map(lambda x: fetch([x]), missing))

cache = {}
def pom(g, a, v):
    k = (g, a, v)
    if k in cache: return cache[k]
    if not os.path.exists(pom_path(g, a, v)):
        print(f'MISSING {g}:{a}:{v}', file=sys.stderr)
        cache[k] = {'packaging': 'missing', 'deps': [], 'cons': [], 'kmp_root': False}
        return cache[k]
    root = ET.parse(pom_path(g, a, v)).getroot()
    def t(e, n):
        x = e.find(NS + n); return x.text.strip() if x is not None and x.text else None
    props = {'project.version': v, 'pom.version': v}
    pe = root.find(NS + 'properties')
    if pe is not None:
        for c in pe: props[c.tag.replace(NS, '')] = (c.text or '').strip()
    sub = lambda s: re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), s) if s else s
    deps, cons = [], []
    for sect, dst in (('dependencies', deps), ('dependencyManagement/' + NS + 'dependencies', cons)):
        e = root.find(NS + sect)
        if e is None: continue
        for d in e.findall(NS + 'dependency'):
            scope = t(d, 'scope') or 'compile'
            if scope in ('test', 'provided', 'system', 'import') or t(d, 'optional') == 'true': continue
            ver = sub(t(d, 'version'))
            if not ver or '$' in ver: continue
            ver = ver.strip('[]()').split(',')[0]
            dst.append((t(d, 'groupId'), t(d, 'artifactId'), ver))
    info = {'packaging': t(root, 'packaging') or 'jar', 'deps': deps, 'cons': cons}
    info['kmp_root'] = any(dg == g and da in (a + '-android', a + '-jvm') for dg, da, _ in deps)
    cache[k] = info
    return info

sel = {}
for r in ROOTS:
    g, a, v = r.split(':')[:3]; sel[(g, a)] = v
while True:
    # closure with the current selection
    seen, todo, want = set(), list(sel_roots := [tuple(r.split(':')[:2]) for r in ROOTS]), {}
    changed = False
    while todo:
        ga = todo.pop()
        if ga in seen: continue
        seen.add(ga)
        if not ga[0].startswith(FLAT_GROUPS): continue
        fetch([(ga[0], ga[1], sel[ga])])
        info = pom(ga[0], ga[1], sel[ga])
        fetch([d for d in info['deps'] if d[0].startswith(FLAT_GROUPS)] + [c for c in info['cons'] if (c[0], c[1]) in sel and c[0].startswith(FLAT_GROUPS)])
        for g, a, v in info['deps'] + info['cons']:
            is_dep = (g, a, v) in info['deps']
            if (g, a) not in sel or (vkey(v) > vkey(sel[(g, a)]) and ((g, a) in seen or is_dep)):
                if (g, a) not in sel and not is_dep: continue
                if sel.get((g, a)) != v: sel[(g, a)] = v; changed = True
            if is_dep: todo.append((g, a))
    if not changed: break

out = []
for (g, a) in sorted(seen):
    v = sel[(g, a)]
    if g.startswith(FLAT_GROUPS):
        info = pom(g, a, v)
        if info['kmp_root'] or info['packaging'] == 'missing': continue
        typ = 'aar' if info['packaging'] == 'aar' else 'jar'
        out.append(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
                   + (f'<type>{typ}</type>' if typ != 'jar' else '')
                   + '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>')
    else:
        out.append(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version></dependency>')
print('\n'.join(out))
print(f'{len(out)} dependencies', file=sys.stderr)

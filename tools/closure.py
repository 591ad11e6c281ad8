#!/usr/bin/env python3
"""Prints the flat <dependency> list for pom.xml from the app's direct dependencies (g:a:v ...), resolving
the graph the way Gradle would for an Android app: highest version wins, the version constraints that
AndroidX POMs carry in <dependencyManagement> align sibling artifacts (all androidx.lifecycle at one
version ...), Kotlin-multiplatform roots are replaced by their -android variant (else -jvm), and each
artifact's packaging (aar or jar) comes from its POM, not from the (often wrong) <type> of the edge.
POMs come from the local repository; missing ones are fetched with `mvn dependency:get`.
Usage: tools/closure.py androidx.appcompat:appcompat:1.7.0 com.google.android.material:material:1.12.0 ..."""
import os, re, subprocess, sys, tempfile, xml.etree.ElementTree as ET

M2 = os.path.expanduser(os.environ.get('M2', '~/.m2/repository'))
NS = {'m': 'http://maven.apache.org/POM/4.0.0'}
FLAT_GROUPS = ('androidx.', 'com.google.android.')  # declared without transitive dependencies


def vkey(v):
    parts = re.split(r'[.\-]', v)
    return [(1, int(p), '') if p.isdigit() else (0, 0, p) for p in parts] + [(0.5, 0, '')]


def path(g, a, v, ext):
    return '%s/%s/%s/%s/%s-%s.%s' % (M2, g.replace('.', '/'), a, v, a, v, ext)


def have(g, a, v, ext='pom'):
    if not os.path.exists(path(g, a, v, ext)):
        subprocess.run(['mvn', '-B', '-q', 'org.apache.maven.plugins:maven-dependency-plugin:3.8.1:get',
                        '-Dartifact=%s:%s:%s:%s' % (g, a, v, ext), '-Dtransitive=false'],
                       cwd=tempfile.gettempdir(), capture_output=True)
    return os.path.exists(path(g, a, v, ext))


def text(e, tag):
    x = e.find('m:' + tag, NS)
    return x.text.strip() if x is not None and x.text else None


cache = {}


def pom(g, a, v):
    if (g, a, v) not in cache:
        if not have(g, a, v):
            sys.exit('no POM for %s:%s:%s' % (g, a, v))
        r = ET.parse(path(g, a, v, 'pom')).getroot()
        par = r.find('m:parent', NS)
        parent = pom(text(par, 'groupId'), text(par, 'artifactId'), text(par, 'version')) if par is not None else None
        props = dict(parent['props']) if parent else {}
        props.update({'project.version': v, 'project.groupId': g})
        for p in (r.find('m:properties', NS) or []):
            props[p.tag.split('}')[1]] = (p.text or '').strip()
        sub = lambda s: re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), s) if s else s
        clean = lambda s: s.strip('[]()').split(',')[0] if s else s
        mgmt = dict(parent['mgmt']) if parent else {}
        for d in r.findall('m:dependencyManagement/m:dependencies/m:dependency', NS):
            if text(d, 'scope') != 'import':
                mgmt[(sub(text(d, 'groupId')), sub(text(d, 'artifactId')))] = clean(sub(text(d, 'version')))
        deps = []
        for d in r.findall('m:dependencies/m:dependency', NS):
            if (text(d, 'scope') or 'compile') in ('compile', 'runtime') and text(d, 'optional') != 'true':
                dg, da = sub(text(d, 'groupId')), sub(text(d, 'artifactId'))
                dv = clean(sub(text(d, 'version'))) or mgmt.get((dg, da))
                if dv:
                    deps.append((dg, da, dv))
        cache[(g, a, v)] = {'props': props, 'mgmt': mgmt, 'deps': deps, 'packaging': text(r, 'packaging') or 'jar'}
    return cache[(g, a, v)]


def resolve(roots):
    sel = {}
    while True:
        want, seen, todo = {}, set(), list(roots)
        while todo:
            g, a, v = todo.pop()
            v = max([v, sel.get((g, a), v)], key=vkey)
            if vkey(v) > vkey(want.get((g, a), '0')):
                want[(g, a)] = v
            if (g, a, v) not in seen:
                seen.add((g, a, v))
                todo.extend(pom(g, a, v)['deps'])
        for (g, a), v in list(want.items()):  # AndroidX constraints: align siblings already in the graph
            for (cg, ca), cv in pom(g, a, v)['mgmt'].items():
                if cg == g and (cg, ca) in want and cv and vkey(cv) > vkey(want[(cg, ca)]):
                    want[(cg, ca)] = cv
        if want == sel:
            return sel
        sel = {k: max(v, sel.get(k, v), key=vkey) for k, v in want.items()}


def main():
    sel = resolve([tuple(s.split(':')) for s in sys.argv[1:]])
    out = []
    for (g, a), v in sorted(sel.items()):
        names = {d[1] for d in pom(g, a, v)['deps']}
        if a + '-android' in names or a + '-jvm' in names:
            continue  # Kotlin multiplatform root: its jar is metadata; the variant is listed on its own
        if a.endswith('-jvm') and (g, a[:-4] + '-android') in sel:
            continue  # Android apps take the -android variant
        if (g, a) in (('org.jetbrains.kotlin', 'kotlin-stdlib-jdk7'), ('org.jetbrains.kotlin', 'kotlin-stdlib-jdk8'),
                      ('org.jetbrains.kotlin', 'kotlin-stdlib-common')):
            continue  # empty since Kotlin 1.8
        aar = pom(g, a, v)['packaging'] == 'aar' or (have(g, a, v, 'aar') and not have(g, a, v, 'jar'))
        if aar and not have(g, a, v, 'aar'):
            continue  # e.g. lint-only artifacts
        flat = g.startswith(FLAT_GROUPS) or aar
        out.append('    <dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version>%s%s</dependency>'
                   % (g, a, v, '<type>aar</type>' if aar else '',
                      '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>'
                      if flat else ''))
    print('\n'.join(sorted(out, key=lambda l: ('<type>aar' not in l, l))))


if __name__ == '__main__':
    main()

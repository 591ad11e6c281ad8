#!/usr/bin/env python3
"""Android build step for Maven, run by exec-maven-plugin in generate-sources.
Usage: android_prepare.py BASEDIR ANDROID_ALL_JAR      (needs: apt-get install aapt android-framework-res)

1. Every AAR that maven-dependency-plugin copied to target/aar/{main,test}/: classes.jar (+ libs/*.jar) is
   unzipped into target/classes or target/test-classes, where javac, kotlinc and surefire see it
   (Maven puts no AAR on a class path).
2. src/main/res and each AAR's res/ are copied to target/aar-res/ and rewritten for Debian's aapt v1,
   which predates aapt2 syntax (<macro>, inline <aapt:attr>, <id>, % dimens, forward @id references).
3. The AAR manifests are merged into the app's (target/aapt/AndroidManifest.xml).
4. Debian's framework-res.apk is Android 10 (API 29); the public framework resources added since then
   (android:lStar, @android:color/system_*, ...) come from android-all's android.R constants as a small
   extra package 'android' (target/aapt/android-ext.apk), the second -I of aapt.
5. aapt compiles app + library resources into target/resources.ap_ and writes R.txt; R.java for the app
   package (all symbols) and each library package (the symbols of its own R.txt) go to
   target/generated-sources/r.
6. target/test-classes/com/android/tools/test_config.properties tells Robolectric (binary resources mode)
   where the merged manifest and the resource apk are.
"""
import os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

base, android_all = os.path.abspath(sys.argv[1]), sys.argv[2]
framework = os.environ.get('ANDROID_FRAMEWORK_RES', '/usr/share/android-framework-res/framework-res.apk')
target = os.path.join(base, 'target')
manifest = os.path.join(base, 'src/main/AndroidManifest.xml')
app_res = os.path.join(base, 'src/main/res')
app_assets = os.path.join(base, 'src/main/assets')
gen = os.path.join(target, 'generated-sources/r')
res_out = os.path.join(target, 'aar-res')
aapt_out = os.path.join(target, 'aapt')
apk = os.path.join(target, 'resources.ap_')

# public framework resources of API 30+ that aapt must resolve by name: android-all's android.R$<type>
# constants become a small extra 'android' package (value types only; file types are not needed by libraries)
EXT_TYPES = {'attr': '<attr name="%s"/>', 'id': '<item type="id" name="%s"/>', 'bool': '<bool name="%s">false</bool>',
             'color': '<color name="%s">#0000</color>', 'dimen': '<dimen name="%s">0dp</dimen>',
             'drawable': '<drawable name="%s">#0000</drawable>', 'integer': '<integer name="%s">0</integer>',
             'string': '<string name="%s"/>', 'array': '<array name="%s"/>', 'style': '<style name="%s" parent=""/>'}
ANDROID, AAPT = 'http://schemas.android.com/apk/res/android', 'http://schemas.android.com/aapt'
for p, u in (('android', ANDROID), ('aapt', AAPT), ('app', 'http://schemas.android.com/apk/res-auto'),
             ('tools', 'http://schemas.android.com/tools')):
    ET.register_namespace(p, u)


def run(cmd):
    """Runs aapt; hides the warnings that two 'android' packages (-I twice) cause by design."""
    r = subprocess.run(cmd, capture_output=True, text=True)
    noise = re.compile(r'ResourceType W|warning: Package not found for resource #01')
    lines = [l for l in (r.stdout + r.stderr).splitlines() if l.strip() and (r.returncode or not noise.search(l))]
    if lines:
        print('\n'.join(lines), file=sys.stderr)
    if r.returncode:
        sys.exit('failed: ' + ' '.join(cmd))


def unzip_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                with z.open(name) as inner, zipfile.ZipFile(inner) as jar:
                    for entry in jar.infolist():
                        if not entry.is_dir() and not entry.filename.startswith('META-INF/versions/') \
                                and entry.filename != 'module-info.class':
                            jar.extract(entry, dest)


def extract_inline(path):
    """aapt2 inline resources (<aapt:attr name="android:x"><child/></aapt:attr>) -> files of their own."""
    ns = {prefix: uri for _, (prefix, uri) in ET.iterparse(path, events=('start-ns',))}
    tree = ET.parse(path)
    folder = os.path.dirname(path)
    stem, res_type = os.path.basename(path)[:-4], os.path.basename(folder).split('-')[0]
    count = [0]

    def walk(elem):
        for child in list(elem):
            walk(child)
            if child.tag == '{%s}attr' % AAPT:
                prefix, _, local = child.get('name').rpartition(':')
                name = '%s__aapt%d' % (stem, count[0])
                count[0] += 1
                ET.ElementTree(list(child)[0]).write(os.path.join(folder, name + '.xml'), 'utf-8', True)
                elem.set('{%s}%s' % (ns[prefix], local) if prefix else local, '@%s/%s' % (res_type, name))
                elem.remove(child)
    walk(tree.getroot())
    tree.write(path, 'utf-8', True)


def rewrite_res(res):
    """Rewrites a res/ folder (a copy) for aapt v1, which predates these aapt2 features."""
    files = [os.path.join(d, f) for d, _, fs in os.walk(res) for f in fs if f.endswith('.xml')]
    is_values = lambda f: os.path.basename(os.path.dirname(f)).startswith('values')
    macros = {}
    for f in filter(is_values, files):  # <macro name="x">?attr/y</macro>: substitute the text
        text = open(f, encoding='utf-8').read()
        if '<macro' in text:
            macros.update(re.findall(r'<macro name="([^"]+)">\s*([^<]*?)\s*</macro>', text))
            open(f, 'w', encoding='utf-8').write(re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text))
    for f in files:
        text = orig = open(f, encoding='utf-8').read()
        if macros:
            text = re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)], text)
        if not is_values(f):  # an id used before the element that declares it: aapt v1 wants @+id
            text = text.replace('"@id/', '"@+id/')
        else:
            text = re.sub(r'<id name="([^"]+)"\s*(/>|>\s*</id>)', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<dimen name="([^"]+)">([-\d.]+%)</dimen>',
                          r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
            # a format= on a framework attribute is a re-definition for aapt v1
            text = re.sub(r'<attr\b[^>]*\bname="android:[^"]+"[^>]*>',
                          lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), text)
        if text != orig:
            open(f, 'w', encoding='utf-8').write(text)
        if 'aapt:attr' in text:
            extract_inline(f)
    return res


def merge_manifests(app_manifest, lib_manifests, package, out):
    """A small manifest merger: the libraries' <application> children (providers with their <meta-data>,
    services, receivers, activities) and <uses-permission> join the app's manifest; tools:* attributes go."""
    tree = ET.ElementTree(ET.fromstring(open(app_manifest, encoding='utf-8').read().replace('${applicationId}', package)))
    root, app = tree.getroot(), tree.getroot().find('application')
    key = lambda e: (e.tag, e.get('{%s}name' % ANDROID))
    for text in lib_manifests:
        lib = ET.fromstring(text.replace('${applicationId}', package))
        for parent, into in ((lib, root), (lib.find('application'), app)):
            for child in (parent if parent is not None else []):
                if child.tag in ('uses-sdk', 'application'):
                    continue
                same = [e for e in into if key(e) == key(child)]
                if not same:
                    into.append(child)
                else:
                    same[0].extend(c for c in child if key(c) not in {key(x) for x in same[0]})
    for e in root.iter():
        for a in [a for a in e.attrib if a.startswith('{http://schemas.android.com/tools}')]:
            del e.attrib[a]
    tree.write(out, 'utf-8', True)
    return out


def read_symbols(text):
    """R.txt -> {(type, name): value}; value is an int or a list of ints (styleable arrays)."""
    syms = {}
    for line in text.splitlines():
        if line.strip():
            kind, typ, name, value = line.split(' ', 3)
            syms[(typ, name)] = [int(v, 16) for v in re.findall(r'0x\w+', value)] if kind == 'int[]' else int(value, 0)
    return syms


def build_framework_ext(android_all):
    """android-all's public resource ids (javap -constants android.R$x) -> target/aapt/android-ext.apk,
    a package 'android' (aapt -x) that holds the framework resources newer than framework-res.apk."""
    out = subprocess.run(['javap', '-constants', '-cp', android_all] + ['android.R$' + t for t in EXT_TYPES],
                         check=True, capture_output=True, text=True).stdout
    values, public, typ = [], [], None
    for line in out.splitlines():
        m = re.match(r'public final class android\.R\$(\w+)', line)
        typ = m.group(1) if m else typ
        m = re.search(r'public static final int (\w+) = (-?\d+);', line)
        if m:
            name = m.group(1).replace('_', '.') if typ == 'style' else m.group(1)
            values.append(EXT_TYPES[typ] % name)
            public.append('<public type="%s" name="%s" id="0x%08x"/>' % (typ, name, int(m.group(2))))
    ext = os.path.join(aapt_out, 'android-ext')
    os.makedirs(os.path.join(ext, 'res/values'))
    for name, lines in (('values', values), ('public', public)):
        open(os.path.join(ext, 'res/values/%s.xml' % name), 'w').write('<resources>\n%s\n</resources>\n' % '\n'.join(lines))
    open(os.path.join(ext, 'AndroidManifest.xml'), 'w').write('<manifest package="android"/>\n')
    run(['aapt', 'package', '-f', '-x', '-M', os.path.join(ext, 'AndroidManifest.xml'),
         '-S', os.path.join(ext, 'res'), '-F', ext + '.apk'])
    return ext + '.apk'


def write_r(package, keys, syms):
    """R.java with the given symbols; one the build has not got (a library's R.txt lists symbols of the
    versions it was built against) gets 0."""
    by_type = {}
    for typ, name in keys:
        by_type.setdefault(typ, []).append(name)
    out = ['package %s;' % package, '', 'public final class R {']
    for typ in sorted(by_type):
        out.append('  public static final class %s {' % typ)
        for name in sorted(set(by_type[typ])):
            v = syms.get((typ, name), 0)
            if isinstance(v, list):
                out.append('    public static final int[] %s = {%s};' % (name, ','.join('0x%08x' % i for i in v)))
            else:
                out.append('    public static final int %s = 0x%08x;' % (name, v))
        out.append('  }')
    out.append('}')
    folder = os.path.join(gen, *package.split('.'))
    os.makedirs(folder, exist_ok=True)
    open(os.path.join(folder, 'R.java'), 'w').write('\n'.join(out) + '\n')


def main():
    if not shutil.which('aapt') or not os.path.isfile(framework):
        sys.exit('aapt or %s missing: apt-get install -y aapt android-framework-res' % framework)
    for d in (res_out, gen, aapt_out):
        shutil.rmtree(d, ignore_errors=True)
    os.makedirs(aapt_out)
    app_package = ET.parse(manifest).getroot().get('package')
    res_dirs = [rewrite_res(shutil.copytree(app_res, os.path.join(res_out, 'app', 'res')))]
    packages, lib_manifests = {}, []  # package -> R symbols its R class needs
    for scope, classes in (('main', 'classes'), ('test', 'test-classes')):
        folder = os.path.join(target, 'aar', scope)
        for name in sorted(os.listdir(folder)) if os.path.isdir(folder) else []:
            aar = os.path.join(folder, name)
            unzip_classes(aar, os.path.join(target, classes))
            if scope != 'main':
                continue
            with zipfile.ZipFile(aar) as z:
                lib_manifests.append(z.read('AndroidManifest.xml').decode())
                res = [n for n in z.namelist() if n.startswith('res/') and not n.endswith('/')]
                if not res:
                    continue
                z.extractall(os.path.join(res_out, name[:-4]), res)
                res_dirs.append(rewrite_res(os.path.join(res_out, name[:-4], 'res')))
                package = ET.fromstring(lib_manifests[-1]).get('package')
                if 'R.txt' in z.namelist():
                    packages.setdefault(package, set()).update(read_symbols(z.read('R.txt').decode()))
    merged = merge_manifests(manifest, lib_manifests, app_package, os.path.join(aapt_out, 'AndroidManifest.xml'))
    # -S order is precedence (first wins): the app, then the libraries.  framework-res.apk goes first
    # among the -I: its attributes carry the formats and enums (match_parent, vertical, ...)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', merged,
           '-I', framework, '-I', build_framework_ext(android_all), '-F', apk,
           '-J', aapt_out, '--output-text-symbols', aapt_out]
    for res in res_dirs:
        cmd += ['-S', res]
    if os.path.isdir(app_assets):
        cmd += ['-A', app_assets]
    run(cmd)
    syms = read_symbols(open(os.path.join(aapt_out, 'R.txt')).read())
    packages[app_package] = set(syms)
    for package, keys in packages.items():
        write_r(package, keys, syms)
    props = os.path.join(target, 'test-classes/com/android/tools/test_config.properties')
    os.makedirs(os.path.dirname(props), exist_ok=True)
    with open(props, 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
                % (merged, apk, app_package))


if __name__ == '__main__':
    main()

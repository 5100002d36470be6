#!/usr/bin/env python3
"""Runs before javac (Maven's generate-sources phase), from the project's root.
1. Unpacks every AAR that Maven copied to target/aars: its classes.jar and libs/*.jar go to
   target/classes (those of test libraries, in target/test-aars, to target/test-classes).
2. Copies each AAR's res/ to target/res/, rewritten into forms that Debian's aapt (v1) reads.
3. Runs aapt on src/main/res and all AAR res: R.java files for the app and every library package
   (target/generated-sources/r) and target/resources.ap_, which Robolectric reads through
   com/android/tools/test_config.properties.
4. Builds the native stand-in stubs/native/*.c into target/native/libMewtwo.so."""
import glob, os, re, shutil, subprocess, sys, zipfile

T = 'target'
AAPT_FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def unpack():
    packages = []
    for aar in sorted(glob.glob(f'{T}/aars/*.aar') + glob.glob(f'{T}/test-aars/*.aar')):
        out = aar[:-4]
        if not os.path.isdir(out):
            zipfile.ZipFile(aar).extractall(out)
        dest = f'{T}/test-classes' if '/test-aars/' in aar else f'{T}/classes'
        stamp = f'{out}/.unpacked'
        if not os.path.exists(stamp):
            for jar in [f'{out}/classes.jar'] + glob.glob(f'{out}/libs/*.jar'):
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(dest, [n for n in z.namelist() if not n.startswith('META-INF/')])
            open(stamp, 'w').close()
        manifest = open(f'{out}/AndroidManifest.xml', encoding='utf-8').read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        res = f'{out}/res'
        if os.path.isdir(res) and dest.endswith('/classes'):
            packages.append((package, res))
    return packages


def api_level(folder):
    m = re.search(r'-v(\d+)(-|$)', folder)
    return int(m.group(1)) if m else 0


def read_macros(res_dirs):
    macros = {}
    for res in res_dirs:
        for f in glob.glob(f'{res}/values*/*.xml'):
            for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding='utf-8').read()):
                macros[name] = value.strip()
    return macros


def fix_styleable(block):
    seen = set()

    def attr(m):
        name = re.search(r'name="([^"]+)"', m.group(0)).group(1)
        if name in seen:
            return ''
        seen.add(name)
        if name.startswith('android:'):
            return re.sub(r'\s+format="[^"]*"', '', m.group(0))
        return m.group(0)
    return re.sub(r'<attr\b[^>]*?/>|<attr\b[^>]*?>.*?</attr>', attr, block, flags=re.S)


def rewrite(text, folder, macros):
    text = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
    text = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', text)
    text = re.sub(r'\s+android:lStar="[^"]*"', '', text)
    if folder.startswith('layout'):
        text = text.replace('"@id/', '"@+id/')
    if folder.startswith('values'):
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                      r'<item type="dimen" name="\1" format="fraction">\2</item>', text)
        text = re.sub(r'<declare-styleable\b.*?</declare-styleable>', lambda m: fix_styleable(m.group(0)), text, flags=re.S)
    return text


def copy_res(packages):
    macros = read_macros([res for _, res in packages])
    out = []
    for package, res in packages:
        dest = f'{T}/res/{os.path.basename(os.path.dirname(res))}'
        if not os.path.isdir(dest):
            for folder in os.listdir(res):
                if api_level(folder) >= 30:
                    continue
                os.makedirs(f'{dest}/{folder}')
                for name in os.listdir(f'{res}/{folder}'):
                    src, dst = f'{res}/{folder}/{name}', f'{dest}/{folder}/{name}'
                    if name.endswith('.xml'):
                        open(dst, 'w', encoding='utf-8').write(rewrite(open(src, encoding='utf-8').read(), folder, macros))
                    else:
                        shutil.copy(src, dst)
        out.append((package, dest))
    return out


def aapt(packages):
    gen = f'{T}/generated-sources/r'
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '-M', 'src/main/AndroidManifest.xml', '-I', AAPT_FRAMEWORK,
           '-S', 'src/main/res', '-A', 'src/main/assets']
    for _, res in packages:
        cmd += ['-S', res]
    cmd += ['--auto-add-overlay', '--extra-packages', ':'.join(sorted({p for p, _ in packages})),
            '-J', gen, '-F', f'{T}/resources.ap_']
    subprocess.run(cmd, check=True)
    for r in glob.glob(f'{gen}/**/R.java', recursive=True):
        text = open(r, encoding='utf-8').read()
        m = re.search(r'public static (final )?int ColorStateListItem_lStar\s*=\s*(\w+);', text)
        if m and 'ColorStateListItem_android_lStar' not in text:
            text = text.replace(m.group(0), m.group(0) + f'\n        public static {m.group(1) or ""}int ColorStateListItem_android_lStar = {m.group(2)};')
            open(r, 'w', encoding='utf-8').write(text)
    config = f'{T}/test-classes/com/android/tools'
    os.makedirs(config, exist_ok=True)
    root = os.path.abspath('.')
    open(f'{config}/test_config.properties', 'w').write(
        f'android_resource_apk={root}/{T}/resources.ap_\n'
        f'android_merged_manifest={root}/src/main/AndroidManifest.xml\n'
        f'android_merged_assets={root}/src/main/assets\n'
        'android_custom_package=com.mivotro.android\n')


def native():
    sources = glob.glob('stubs/native/*.c')
    if not sources:
        return
    home = os.path.dirname(os.path.dirname(os.path.realpath(shutil.which('javac'))))
    os.makedirs(f'{T}/native', exist_ok=True)
    subprocess.run(['gcc', '-shared', '-fPIC', '-O2', f'-I{home}/include', f'-I{home}/include/linux',
                    '-o', f'{T}/native/libMewtwo.so'] + sources, check=True)


if __name__ == '__main__':
    aapt(copy_res(unpack()))
    native()
    sys.exit(0)

#!/usr/bin/env python3
"""Finds the files of src/main/java and stubs/ that do not compile yet and writes them into
pom.xml's exclude list. Run after `mvn -q generate-sources` (for R and the AAR classes):
    python3 scripts/not-compiling.py
javac runs over the candidate files (no source path, so nothing outside the set is pulled in);
each file with an error goes out, and the rest is compiled again until nothing fails."""
import os, re, subprocess, sys, tempfile

os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
subprocess.run(['mvn', '-q', '-B', 'dependency:build-classpath', '-Dmdep.includeScope=compile',
                '-Dmdep.outputFile=target/cp.txt'], check=True, stdout=subprocess.DEVNULL)
cp = open('target/cp.txt').read().strip().split(':')
cp = [p for p in cp if p.endswith('.jar')] + ['target/classes']
# the annotation processors of pom.xml, with their own dependencies
paths = re.search(r'<annotationProcessorPaths>(.*?)</annotationProcessorPaths>', open('pom.xml').read(), re.S).group(1)
tmp = tempfile.mkdtemp()
with open(os.path.join(tmp, 'pom.xml'), 'w') as f:
    f.write('<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId>'
            '<version>1</version><dependencies>' + paths.replace('<path>', '<dependency>')
            .replace('</path>', '</dependency>') + '</dependencies></project>')
subprocess.run(['mvn', '-q', '-B', '-f', os.path.join(tmp, 'pom.xml'), 'dependency:build-classpath',
                '-Dmdep.outputFile=' + os.path.join(tmp, 'cp.txt')], check=True, stdout=subprocess.DEVNULL)
apt = open(os.path.join(tmp, 'cp.txt')).read().strip()
def sources(d):
    return [os.path.join(r, f) for r, _, fs in os.walk(d) for f in fs if f.endswith('.java')]
fixed = sources('target/generated-sources/r')
cand = set(sources('src/main/java') + sources('stubs'))
out = tempfile.mkdtemp()
while True:
    with open(os.path.join(out, 'files'), 'w') as f:
        f.write('\n'.join(sorted(cand) + fixed))
    r = subprocess.run(['javac', '-nowarn', '-Xmaxerrs', '1000000', '-XDshould-stop.ifError=FLOW',
                        '-encoding', 'UTF-8', '-sourcepath', '', '-processorpath', apt,
                        '-cp', ':'.join(cp), '-d', out, '-s', out, '@' + os.path.join(out, 'files')],
                       capture_output=True, text=True)
    bad = {m for m in re.findall(r'^(\S+\.java):\d+: error', r.stderr, re.M)} & cand
    print(f'{len(cand)} files, {len(bad)} with errors', file=sys.stderr)
    if not bad:
        if r.returncode:
            sys.exit(r.stderr[-3000:])
        break
    cand -= bad
allfiles = set(sources('src/main/java') + sources('stubs'))
excl = sorted(allfiles - cand)
lines = ''.join(f'            <exclude>{p.split("/", 3)[3] if p.startswith("src/") else p.split("/", 1)[1]}</exclude>\n' for p in excl)
pom = open('pom.xml').read()
pom = re.sub(r'(<!--NOT-COMPILING-BEGIN-->\n).*?( *<!--NOT-COMPILING-END-->)',
             lambda m: m.group(1) + lines + m.group(2), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
print(f'{len(cand)} compile, {len(excl)} excluded')

#!/usr/bin/env bash
# Builds the plug-in, assembles an Eclipse 4.26 runtime from Maven Central (runtime/pom.xml) and
# Debian's batik bundles, and starts it.
#   scripts/eclipse.sh start [WORKSPACE] [eclipse args...]   the IDE workbench with the plug-in
#   scripts/eclipse.sh test  [-Dtests=Name]                  the JUnit tests inside the workbench
# Without DISPLAY it runs under Xvfb. SKIP_BUILD=1 skips the Maven build.
set -euo pipefail
mode=${1:-start}
shift || true
top=$(cd "$(dirname "$0")/.." && pwd)
cd "$top"

need=()
for p in xvfb libgtk-3-0 libbatik-java libxmlgraphics-commons-java; do
	dpkg -s "$p" >/dev/null 2>&1 || need+=("$p")
done
if [ ${#need[@]} -gt 0 ]; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq --no-install-recommends "${need[@]}"
fi

if [ "${SKIP_BUILD:-}" != 1 ]; then
	mvn -q -B package
fi

ecl=$top/target/eclipse
plugins=$ecl/plugins
rm -rf "$ecl"
mkdir -p "$plugins" "$ecl/configuration"
cp runtime/target/plugins/*.jar "$plugins/"
for j in batik-css batik-util batik-i18n batik-constants batik-gui-util batik-awt-util xmlgraphics-commons; do
	cp "/usr/share/java/$j.jar" "$plugins/"
done

# Two jars whose manifests Eclipse 4.26 cannot use as they are (see README)
python3 - "$plugins" <<'EOF'
import sys, zipfile, os
plugins = sys.argv[1]
def manifest(headers):
	out = []
	for k, v in headers:
		line = (k + ": " + v).encode()
		out.append(line[:70])
		line = line[70:]
		while line:
			out.append(b" " + line[:69])
			line = line[69:]
	return b"\r\n".join(out) + b"\r\n\r\n"
def rewrite(src, dst, headers):
	with zipfile.ZipFile(os.path.join(plugins, src)) as zin, \
			zipfile.ZipFile(os.path.join(plugins, dst), "w", zipfile.ZIP_DEFLATED) as zout:
		zout.writestr("META-INF/MANIFEST.MF", manifest(headers))
		for item in zin.infolist():
			if item.filename != "META-INF/MANIFEST.MF":
				zout.writestr(item, zin.read(item.filename))
	os.remove(os.path.join(plugins, src))
rewrite("jakarta.annotation-api-1.3.5.jar", "javax.annotation-1.3.5.jar", [
	("Manifest-Version", "1.0"), ("Bundle-ManifestVersion", "2"),
	("Bundle-SymbolicName", "javax.annotation"), ("Bundle-Version", "1.3.5"),
	("Export-Package", 'javax.annotation;version="1.3.5",javax.annotation.security;version="1.3.5",'
		'javax.annotation.sql;version="1.3.5"')])
with zipfile.ZipFile(os.path.join(plugins, "commons-jxpath-1.3.jar")) as z:
	pkgs = sorted({os.path.dirname(n).replace("/", ".") for n in z.namelist()
		if n.startswith("org/apache/commons/jxpath") and n.endswith(".class")})
optional = ["javax.servlet", "javax.servlet.http", "javax.servlet.jsp", "org.apache.commons.beanutils",
	"org.jdom", "org.jdom.input"]
rewrite("commons-jxpath-1.3.jar", "org.apache.commons.jxpath-1.3.jar", [
	("Manifest-Version", "1.0"), ("Bundle-ManifestVersion", "2"),
	("Bundle-SymbolicName", "org.apache.commons.jxpath"), ("Bundle-Version", "1.3"),
	("Export-Package", ",".join(p + ';version="1.3"' for p in pkgs)),
	("Import-Package", ",".join(p + ";resolution:=optional" for p in optional)
		+ ",javax.xml.parsers,javax.xml.transform,javax.xml.transform.dom,org.w3c.dom")])
EOF

# the plug-in as a folder, so that its /pvxhelpers entry resolves to a real directory
mkdir -p "$plugins/com.elderix.ooadide"
(cd "$plugins/com.elderix.ooadide" && jar xf "$top/plugin/target/com.elderix.ooadide.jar")
args=()
if [ "$mode" = test ]; then
	cp tests/target/com.elderix.ooadide.tests.jar "$plugins/"
	ws=$top/target/test-workspace
	rm -rf "$ws"
	args+=(-application com.elderix.ooadide.testapp)
else
	ws=${1:-$top/target/workspace}
	[ $# -gt 0 ] && shift
fi
mkdir -p "$ws"

bundles=""
for j in "$plugins"/*.jar "$plugins/com.elderix.ooadide/"; do
	name=$(basename "$j")
	case "$name" in
		org.eclipse.osgi-*|org.eclipse.equinox.launcher-*) continue ;;
		org.eclipse.equinox.common-*|org.apache.felix.scr-*|org.eclipse.equinox.event-*) start="@2:start" ;;
		org.eclipse.core.runtime-*) start="@start" ;;
		*) start="" ;;
	esac
	bundles+="${bundles:+,}reference:file:$j$start"
done
cat > "$ecl/configuration/config.ini" <<EOF
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
EOF

xvfb_pid=""
if [ -z "${DISPLAY:-}" ]; then
	n=99
	while [ -e /tmp/.X$n-lock ]; do n=$((n + 1)); done
	Xvfb :$n -screen 0 1400x1000x24 >/dev/null 2>&1 &
	xvfb_pid=$!
	export DISPLAY=:$n
	sleep 2
fi
trap '[ -n "$xvfb_pid" ] && kill $xvfb_pid 2>/dev/null || true' EXIT

sysprops=()
rest=()
for a in "$@"; do
	case "$a" in -D*) sysprops+=("$a") ;; *) rest+=("$a") ;; esac
done
java "${sysprops[@]}" -Dosgi.framework=file:"$(ls "$plugins"/org.eclipse.osgi-*.jar)" \
	-Dosgi.install.area=file:"$ecl"/ \
	-jar "$(ls "$plugins"/org.eclipse.equinox.launcher-*.jar)" \
	-configuration file:"$ecl"/configuration/ -data "$ws" -consoleLog -nosplash -clean \
	"${args[@]}" "${rest[@]}"

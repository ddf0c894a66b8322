#!/bin/bash
# Build step run by pom.xml (generate-sources): unpacks the AAR dependencies that Maven copied into
# target/aar/{main,test}, puts their classes on the class paths, generates com.taltatia.mortar.R and
# the binary resources apk with aapt, and writes Robolectric's test_config.properties.
set -euo pipefail
base="$1"
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
sources=(-S "$base/src/main/res")
packages=()
for scope in main test; do
	[ "$scope" = main ] && classes="$target/classes" || classes="$target/test-classes"
	mkdir -p "$classes" "$target/aar-x/$scope"
	for aar in "$target/aar/$scope"/*.aar; do
		[ -e "$aar" ] || continue
		dir="$target/aar-x/$scope/$(basename "$aar" .aar)"
		rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
		for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
			[ -e "$jar" ] && unzip -q -o "$jar" -x 'META-INF/MANIFEST.MF' -d "$classes"
		done
		if [ "$scope" = main ] && [ -d "$dir/res" ]; then
			# Debian's aapt reads no <id name="x"/> of aapt2's.
			find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
			sources+=(-S "$dir/res")
			packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
		fi
	done
done
mkdir -p "$target/generated-sources/r"
extra=()
[ ${#packages[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
	"${sources[@]}" -I "$framework" --custom-package com.taltatia.mortar "${extra[@]}" -F "$target/resources.apk"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=com.taltatia.mortar
END

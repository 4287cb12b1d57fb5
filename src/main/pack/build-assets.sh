#!/usr/bin/env bash
# Builds the app's assets from the plain sources in this folder (run by the pom in generate-resources,
# or by hand: src/main/pack/build-assets.sh <out-dir>):
#   <out>/assets/            = src/main/assets + smappack.tgz (aapt -A and Robolectric read this folder)
#   <out>/server/scenario/   = scenario SQLite files the stand-in server sends (scenario/get/, named by id),
#                              and its album file (album/get/)
#   <out>/server/charahome.html = the character home page (also in the pack as content/00001.html)
# Scenario files are SQLite DBs (file(name,data) + meta(key,name)) made with the sqlite3 CLI.
set -euo pipefail
PACK="$(cd "$(dirname "$0")" && pwd)"
MAIN="$(dirname "$PACK")"
OUT="$(mkdir -p "${1:-target}" && cd "${1:-target}" && pwd)"
PROLOGUE=pirep.prologue.0common.android
STORY=pirep.scenario.00001.01
WORK="$OUT/pack-work"
rm -rf "$WORK" "$OUT/assets" "$OUT/server"
mkdir -p "$WORK/smappack/content" "$OUT/assets" "$OUT/server/scenario"

scenario() { # <source dir> <out file>
	rm -f "$2"
	(cd "$1" && sqlite3 "$2" < files.sql)
}
scenario "$PACK/prologue" "$WORK/smappack/content/$PROLOGUE.sqlite"
scenario "$PACK/story" "$OUT/server/scenario/$STORY"
# The paid scenario of the server's catalogue: the same story with one still (ev_*) to unlock, shown before the chapter end.
cp "$OUT/server/scenario/$STORY" "$OUT/server/scenario/${STORY%.01}.02"
(cd "$PACK/story" && sqlite3 "$OUT/server/scenario/${STORY%.01}.02" "INSERT INTO file VALUES('ev_00001_02.png', readfile('bg02.png'));
UPDATE file SET data = replace(data, '<CHAPTER_END>', '<IMG LAYER=\"1\" SRC=\"ev_00001_02.png\">' || char(10) || '<CHAPTER_END>') WHERE name = 'main.adv';")
cp "$WORK/smappack/content/$PROLOGUE.sqlite" "$OUT/server/scenario/$PROLOGUE"
# The album of the server's catalogue (album/get/): album(name, data) with one still, next to the scenarios.
(cd "$PACK/story" && sqlite3 "$OUT/server/scenario/pirep.album.00001.01" "CREATE TABLE album(name TEXT, data BLOB); INSERT INTO album VALUES('al_00001_01.png', readfile('bg02.png'));")
cp "$PACK/server/charahome.html" "$OUT/server/"

cp -r "$PACK/smappack/." "$WORK/smappack/"
# The character home page ships in the pack as files/content/<characterId>.html (the catalogue's character).
cp "$PACK/server/charahome.html" "$WORK/smappack/content/00001.html"
rm "$WORK/smappack/meta_data_get.json.in"
sed "s/@STORY_SIZE@/$(stat -c %s "$OUT/server/scenario/$STORY")/" "$PACK/smappack/meta_data_get.json.in" > "$WORK/smappack/meta_data_get.json"
cp "$WORK/smappack/meta_data_get.json" "$OUT/server/meta_data_get.json"

cp -r "$MAIN/assets/." "$OUT/assets/"
# Entries are named smappack/...; FileStorageUtil.extractAssetPack makes only content/, prologue/, policy/.
(cd "$WORK" && tar --format=ustar -czf "$OUT/assets/smappack.tgz" --owner=0 --group=0 --mtime=@1700000000 --sort=name smappack)
rm -rf "$WORK"

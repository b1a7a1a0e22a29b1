#!/bin/sh
# usage: check-r.sh COMMITTED_R.java AAPT_R.java -- fails if aapt assigned an id that differs from / is missing in the committed R.java
ids() { awk '/ class [A-Za-z_]+ /{for(i=1;i<=NF;i++) if($i=="class") c=$(i+1)}
             /final int [A-Za-z0-9_]+=0x/{s=$0; sub(/.*final int /,"",s); sub(/;.*/,"",s); print c"."s}' "$1" | sort; }
out=$(dirname "$2"); ids "$1" > "$out/r-committed.txt"; ids "$2" > "$out/r-aapt.txt"
bad=$(comm -13 "$out/r-committed.txt" "$out/r-aapt.txt")
[ -z "$bad" ] && { echo "R.java ids match aapt ($(wc -l < "$out/r-aapt.txt") resources)"; exit 0; }
echo "aapt ids not in committed R.java (add the resource to R.java's names, or rename it):"; echo "$bad"; exit 1

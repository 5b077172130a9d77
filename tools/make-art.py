#!/usr/bin/env python3
"""Writes the placeholder icons the code names (src/main/res/drawable/*.png): one solid shape each,
a filled disc on a transparent square, in a colour per icon. Run from the project root."""
import struct, zlib

ICONS = {  # name: RGB
    "search": (66, 66, 66),
    "icon_listen_elszs": (198, 40, 40), "icon_listen_news": (21, 101, 192), "icon_listen_sjtl": (46, 125, 50),
    "icon_listen_music": (106, 27, 154), "icon_listen_hlbt": (239, 108, 0), "icon_listen_xwz": (0, 131, 143),
    "icon_read_mryj": (173, 20, 87), "icon_read_dh": (69, 90, 100), "icon_read_gq": (121, 85, 72),
    "icon_read_life": (251, 192, 45), "icon_read_sy": (57, 73, 171),
    "icon_corpus_sort_pick": (198, 40, 40),
    "icon_home_coll": (158, 158, 158), "icon_home_coll_y": (255, 179, 0),
    "icon_collectioned": (247, 108, 5), "icon_uncollection": (143, 143, 143),
    "icon_search_plus": (46, 125, 50), "icon_search_minus": (198, 40, 40),
}


def png(size, rgb):
    r = size / 2
    rows = b""
    for y in range(size):
        row = b"\0"
        for x in range(size):
            inside = (x + 0.5 - r) ** 2 + (y + 0.5 - r) ** 2 <= (r - 1) ** 2
            row += bytes(rgb) + (b"\xff" if inside else b"\0")
        rows += row
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


for name, rgb in ICONS.items():
    with open(f"src/main/res/drawable/{name}.png", "wb") as f:
        f.write(png(48, rgb))

#!/usr/bin/env python3
"""Writes the placeholder sprite and tile images (src/main/resources/img/*.png) and
src/main/resources/bin/animation.bin. Run from the project root: python3 tools/make_art.py

Every image is made of plain single-colour opaque rectangles; frames that must be told apart
get different shades. The layout of animation.bin is written at the top of AnimationLoader.java.
"""
import os
import struct
import zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def png(name, width, height, boxes):
    """boxes: (x, y, w, h, rgb) painted in order onto a black canvas."""
    pixels = [bytearray(3 * width) for _ in range(height)]
    for x, y, w, h, rgb in boxes:
        colour = bytes(((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255))
        for row in range(y, y + h):
            pixels[row][3 * x:3 * (x + w)] = colour * w
    raw = b''.join(b'\0' + bytes(row) for row in pixels)  # filter 0 on every row

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    data = (b'\x89PNG\r\n\x1a\n'
            + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))
    with open(os.path.join(ROOT, 'img', name + '.png'), 'wb') as f:
        f.write(data)


def strip(colours, w, h):
    """Frames of one size side by side, one colour each."""
    return [(i * w, 0, w, h, c) for i, c in enumerate(colours)]


FEET, CENTRE, TOP_LEFT = 0, 1, 2

# Sheet name -> (frame boxes, anchor kind). Sheet ids follow this order.
SHEETS = [
    ('hero', strip([0x2050e0, 0x3868f0], 16, 24), FEET),
    ('villager', strip([0x30a040], 16, 24), FEET),
    ('villager2', strip([0xf08020], 16, 24), FEET),
    ('walker', strip([0xe0d020], 16, 24), FEET),
    ('captive', strip([0x9040c0], 16, 24), FEET),
    ('creature', strip([0x901010, 0xa82020], 16, 16), FEET),
    ('bullet', strip([0xffffff], 4, 4), CENTRE),
    ('boom', [(0, 0, 16, 16, 0xff9020), (16, 0, 24, 24, 0xff8010), (40, 0, 32, 32, 0xf07000)], CENTRE),
    ('hit', strip([0xffffa0], 8, 8), CENTRE),
    # Portraits: hero, villager, walker, captive. "face" is taken by the HUD image.
    ('portrait', strip([0x2050e0, 0x30a040, 0xe0d020, 0x9040c0], 40, 40), TOP_LEFT),
    # Tiles 0-7 are ground, 8-15 solid: map.bin's solidFrom is 8.
    ('tiles', strip([0x40a040, 0xc8b080, 0xc0c0c0, 0xe0d090, 0x60b060, 0x50a050, 0x909070, 0xb0a080,
                     0x505050, 0x2060d0, 0x805020, 0x106020, 0xb03030, 0xa08050, 0x404040, 0x606060],
                    16, 16), None),
]

# Animation id -> (sheet, [(frame index in the sheet, duration in ticks)]).
ANIMATIONS = [
    ('hero', [(0, 1)]),                       # 0 hero idle
    ('hero', [(0, 3), (1, 3)]),               # 1 hero walk
    ('villager', [(0, 1)]),                   # 2 villager
    ('villager2', [(0, 1)]),                  # 3 villager's other expression
    ('walker', [(0, 1)]),                     # 4 walker
    ('captive', [(0, 1)]),                    # 5 captive
    ('creature', [(0, 4), (1, 4)]),           # 6 creature
    ('bullet', [(0, 1)]),                     # 7 bullet
    ('boom', [(0, 2), (1, 2), (2, 2)]),       # 8 explosion
    ('hit', [(0, 3)]),                        # 9 hit
    ('portrait', [(i, 1) for i in range(4)]), # 10 portraits
]

# Per level: ids it uses, ids releasable when it is left.
LEVELS = [
    ([0, 1, 2, 3, 4, 6, 7, 8, 9, 10], [3, 4]),
    ([0, 1, 2, 5, 6, 7, 8, 9, 10], [5]),
]


def anchor(kind, w, h):
    return {FEET: (w // 2, h), CENTRE: (w // 2, h // 2), TOP_LEFT: (0, 0)}[kind]


def main():
    os.makedirs(os.path.join(ROOT, 'img'), exist_ok=True)
    os.makedirs(os.path.join(ROOT, 'bin'), exist_ok=True)
    for name, boxes, _ in SHEETS:
        png(name, max(x + w for x, _, w, _, _ in boxes), max(y + h for _, y, _, h, _ in boxes), boxes)

    names = [s[0] for s in SHEETS if s[2] is not None]
    out = struct.pack('>h', len(names))
    for name in names:
        out += struct.pack('>H', len(name)) + name.encode('ascii')  # Java UTF for ASCII names
    out += struct.pack('>h', len(ANIMATIONS))
    for sheet, frames in ANIMATIONS:
        _, boxes, kind = SHEETS[names.index(sheet)]
        out += struct.pack('>bB', names.index(sheet), len(frames))
        for index, ticks in frames:
            x, y, w, h, _ = boxes[index]
            out += struct.pack('>6hB', x, y, w, h, *anchor(kind, w, h), ticks)
    out += struct.pack('>B', len(LEVELS))
    for used, released in LEVELS:
        out += struct.pack('>B%dh' % len(used), len(used), *used)
        out += struct.pack('>B%dh' % len(released), len(released), *released)
    with open(os.path.join(ROOT, 'bin', 'animation.bin'), 'wb') as f:
        f.write(out)


if __name__ == '__main__':
    main()

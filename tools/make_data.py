#!/usr/bin/env python3
"""Writes the game data files into src/main/resources/bin (map.bin, data.bin, text.bin,
switch.bin, actorN.bin, eventN.bin). The layouts are written at the top of the Java classes that
read them: MapLoader, ActorData, LevelData. Run from the project root: python3 tools/make_data.py
"""
import os
import struct

OUT = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources', 'bin')


def shorts(*values):
    return struct.pack('>%dh' % len(values), *values)


def utf(text):
    data = text.encode('utf-8')
    return struct.pack('>H', len(data)) + data


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


# Tiles: 0 grass, 1 path, 2 floor, 3 sand, 4 flowers; 8 and up are solid: 8 wall, 9 water,
# 10 gate, 11 tree, 12 house, 13 fence.
SOLID_FROM = 8


class Grid:
    def __init__(self, columns, rows, ground):
        self.columns, self.rows = columns, rows
        self.layers = [[ground] * (columns * rows), [0] * (columns * rows)]

    def fill(self, layer, c0, r0, c1, r1, tile):
        for r in range(r0, r1 + 1):
            for c in range(c0, c1 + 1):
                self.layers[layer][r * self.columns + c] = tile

    def border(self):
        self.fill(0, 0, 0, self.columns - 1, 0, 8)
        self.fill(0, 0, self.rows - 1, self.columns - 1, self.rows - 1, 8)
        self.fill(0, 0, 0, 0, self.rows - 1, 8)
        self.fill(0, self.columns - 1, 0, self.columns - 1, self.rows - 1, 8)

    def pack(self):
        return shorts(self.columns, self.rows) + bytes([2]) + bytes(self.layers[0]) + bytes(self.layers[1])


def map_level0():
    g = Grid(48, 48, 0)
    g.border()
    g.fill(0, 22, 0, 25, 0, 1)      # the door north, to level 1
    g.fill(0, 23, 1, 24, 46, 1)     # the village road
    g.fill(1, 4, 28, 9, 32, 12)     # houses
    g.fill(1, 34, 8, 40, 12, 12)
    g.fill(0, 30, 34, 36, 38, 9)    # pond
    g.fill(0, 12, 40, 16, 42, 4)    # flowers
    for c, r in ((5, 5), (14, 4), (28, 20), (18, 30), (42, 44), (3, 40)):
        g.fill(1, c, r, c, r, 11)
    return g


def map_level1():
    g = Grid(32, 48, 2)
    g.border()
    g.fill(0, 14, 0, 17, 0, 1)      # the exit north
    g.fill(0, 14, 47, 17, 47, 1)    # the door south, back to level 0
    g.fill(0, 1, 17, 30, 17, 8)     # the wall and its gate
    g.fill(0, 14, 17, 17, 17, 10)
    g.fill(0, 14, 1, 17, 16, 3)
    g.fill(1, 3, 24, 4, 30, 13)     # fences beside the arena
    g.fill(1, 27, 24, 28, 30, 13)
    return g


# Types: class id, then animation, hp, speed (8.8), damage, width, height.
TYPES = [
    (1, 0, 100, 512, 0, 12, 20),    # 0 hero
    (27, 2, 10, 256, 0, 14, 22),    # 1 villager (expression: animation 3)
    (28, 4, 10, 384, 0, 14, 22),    # 2 messenger, walks in the cutscene
    (301, 5, 10, 0, 0, 14, 22),     # 3 captive in the battle group
    (21, 6, 30, 256, 5, 14, 14),    # 4 creature
    (2, 7, 1, 1536, 10, 4, 4),      # 5 bullet
    (3, -1, 0, 0, 0, 16, 16),       # 6 battle stage
    (200, -1, 0, 0, 0, 16, 16),     # 7 battle marker
    (52, -1, 0, 0, 0, 16, 16),      # 8 spawn point
]
# Text styles: colour id, font id.
STYLES = [(0, 0), (1, 0), (2, 1)]

# Switches: 0 level 0 start seen, 1 village head answered, 2 cutscene seen, 3 battle won,
# 4 level 1 arrival (type 2: cleared at every level start), 5 gate opened.
SWITCH_TYPES = [0, 0, 0, 0, 2, 0]
VARIABLES = 2   # 0: current objective + 1

STATUS = [
    '前往北门', '村子北门外就是鬼子据点，出发前先和村长谈谈。',
    '消灭鬼子', '据点里的鬼子正在集结，消灭所有来犯之敌。',
    '冲出据点', '大门已经打开，从据点北边的出口冲出去！',
]
CHOICES = [
    ('村长：那你打算怎么办？', [], ['跟我一起去打鬼子', '给我一些手雷吧', '我只是路过', '让我再想想']),
]

FLAGS_SAVED = 4 | 8 | 0x10   # always active, painted, saved across levels
UP, DOWN, LEFT, RIGHT = 0, 1, 2, 3


def actor(type_index, x, y, flags, direction=DOWN, mode=0, template=0, group=-1, focus=0,
          count=0, switch=0, bounds=None):
    words = [0] * 19
    words[0], words[2], words[5], words[6], words[7] = type_index, flags, mode, template, direction
    words[8], words[9], words[14], words[15], words[16], words[17] = x, y, group, focus, count, switch
    words[10:14] = bounds or (x - 16, y - 32, x + 16, y + 8)
    return words


def actor_file(actors, cutscenes):
    data = shorts(len(actors), 19) + b''.join(shorts(*a) for a in actors)
    data += shorts(len(cutscenes))
    for length, tracks in cutscenes:
        data += shorts(length) + bytes([len(tracks)])
        for index, keys in tracks:
            data += shorts(index, len(keys)) + b''.join(shorts(*k) for k in keys)
    return data


# Commands: name -> opcode (argument counts are LevelData.ARGS).
OPS = {'END': 0, 'DIALOG': 1, 'CHOICE': 2, 'IFCHOICE': 3, 'PAN': 4, 'CUTSCENE': 5, 'MOVE': 6,
       'ACTION': 7, 'SWITCH': 8, 'VAR': 9, 'TILE': 10, 'STATUS': 11, 'LEVEL': 12, 'ENDING': 13,
       'STAT': 14, 'JUMP': 15, 'IFSWITCH': 16}


def script(*commands):
    """Commands are tuples; a string stands for a label, and a label as an argument is its
    offset."""
    labels, offset = {}, 0
    for c in commands:
        if isinstance(c, str):
            labels[c] = offset
        else:
            offset += len(c)
    out = []
    for c in commands:
        if not isinstance(c, str):
            out.append(OPS[c[0]])
            out.extend(labels[a] if isinstance(a, str) else a for a in c[1:])
    return out


def event_file(events, dialogs):
    data = shorts(len(events))
    for trigger, params, guard, body in events:
        data += shorts(trigger, *params, guard, len(body)) + shorts(*body)
    data += shorts(len(dialogs))
    for text, signs in dialogs:
        data += utf(text) + shorts(len(signs) * 3) + shorts(*[v for s in signs for v in s])
    return data


def level0():
    actors = [
        actor(0, 384, 700, 4 | 8, UP),
        actor(1, 384, 560, FLAGS_SAVED),
        actor(2, 700, 250, 8, focus=0, bounds=(600, 218, 720, 640)),   # bounds hold his cutscene track
        actor(4, 150, 150, FLAGS_SAVED),
        actor(4, 250, 220, FLAGS_SAVED),
        actor(4, 130, 320, FLAGS_SAVED),
        actor(5, 0, 0, 2 | 8, count=30),            # bullet entry: 30 frames of range
    ]
    # The messenger runs past; the hero (an empty track) stands still.
    cutscenes = [(80, [(2, [(0, 700, 250), (40, 620, 420), (80, 700, 620)]), (0, [])])]
    long_text = '年轻人，你终于来了！鬼子占了北边的据点，天天到村里抢粮食，乡亲们都快活不下去了。我这把老骨头是打不动了，只能指望你了。'
    a = long_text.index('乡亲')
    b = long_text.index('。我')
    c = long_text.index('我这')
    dialogs = [
        ('鬼子的据点就在村子北门外。先去和村长谈谈吧。', []),
        (long_text, [(a, 2, 1), (b, 3, 0), (c, 1, 2)]),
        ('好样的！我在北门等你。', []),
        ('拿去吧，省着点用。', []),
        ('哼，那你自己小心吧。', []),
        ('路上小心！鬼子的据点就在北门外。', []),
        ('那边有人跑过来了！', []),
    ]
    events = [
        (0, (0, 0, 0, 0), 0, script(('SWITCH', 0, 1), ('STATUS', 0), ('PAN', 384, 60, 10),
                                    ('PAN', -1, -1, 10), ('DIALOG', 1, -1, 0, -1, 0), ('END',))),
        (1, (1, 0, 0, 0), -1, script(
            ('IFSWITCH', 1, 0, 'again'),
            ('DIALOG', 0, 1, 1, 1, 1), ('CHOICE', 0),
            ('IFCHOICE', 0, 0, 'grenades'), ('DIALOG', 0, 1, 1, 1, 2), ('MOVE', 1, 440, 560), ('JUMP', 'done'),
            'grenades', ('IFCHOICE', 0, 1, 'passing'), ('STAT', 37, 5), ('DIALOG', 0, 1, 1, 1, 3), ('JUMP', 'done'),
            'passing', ('IFCHOICE', 0, 2, 'later'), ('ACTION', 1, 1, 20), ('DIALOG', 0, 1, 1, 1, 4),
            'done', ('SWITCH', 1, 1), ('END',),
            'later', ('END',),
            'again', ('DIALOG', 0, 1, 1, 1, 5), ('END',))),
        (2, (560, 380, 680, 470), 2, script(('SWITCH', 2, 1), ('DIALOG', 1, -1, 0, -1, 6), ('CUTSCENE', 0, 2))),
        (2, (352, 0, 416, 40), -1, script(('LEVEL', 1, 256, 690, UP, 1))),
    ]
    return actors, cutscenes, events, dialogs


def level1():
    actors = [
        actor(0, 256, 700, 4 | 8, UP),
        actor(5, 0, 0, 2 | 8, count=30),
        actor(4, 0, 0, 2 | 8),                      # creature entry that the battle spawns
        actor(7, 256, 430, 2, focus=4),             # the battle's marker names its focus
        actor(6, 256, 430, 2, mode=2, template=2, count=1, switch=3, bounds=(96, 300, 416, 560)),
        actor(8, 160, 340, 0, group=4),
        actor(8, 352, 340, 0, group=4),
        actor(3, 256, 320, FLAGS_SAVED, group=4, focus=1),
        actor(4, 400, 150, FLAGS_SAVED),
    ]
    tiles = [('TILE', 0, c, 17, 1) for c in range(14, 18)]
    dialogs = [
        ('这里就是鬼子的据点，小心埋伏！', []),
        ('大门打开了！从北边的出口冲出去！', []),
        ('救命！鬼子马上就要来了！', []),
        ('谢谢你救了我！快从北门出去吧。', []),
    ]
    events = [
        (0, (0, 0, 0, 0), 4, script(('SWITCH', 4, 1), ('DIALOG', 2, -1, 0, -1, 0),
                                    ('IFSWITCH', 3, 0, 'won'), ('STATUS', 1), 'won', ('END',))),
        (3, (3, 0, 0, 0), 5, script(('SWITCH', 5, 1), *tiles, ('DIALOG', 1, -1, 0, -1, 1), ('CUTSCENE', 0, 7),
                                    ('STATUS', 2), ('END',))),
        (1, (7, 0, 0, 0), -1, script(('IFSWITCH', 3, 0, 'saved'), ('DIALOG', 0, 7, 1, 3, 2), ('END',),
                                     'saved', ('DIALOG', 0, 7, 1, 3, 3), ('END',))),
        (2, (224, 0, 288, 48), -1, script(('ENDING',))),
        (2, (224, 740, 288, 768), -1, script(('LEVEL', 0, 384, 80, DOWN, 0))),
    ]
    # The captive runs out through the opened gate while the camera stays on the hero (mode 1).
    cutscenes = [(60, [(7, [(0, 256, 320), (30, 256, 250), (60, 256, 120)]), (0, [])])]
    return actors, cutscenes, events, dialogs


def main():
    os.makedirs(OUT, exist_ok=True)
    maps = [map_level0(), map_level1()]
    write('map.bin', bytes([SOLID_FROM, len(maps)]) + b''.join(m.pack() for m in maps))
    data = bytes([0]) + shorts(10, len(TYPES)) + b''.join(shorts(*t) for t in TYPES)
    write('data.bin', data + shorts(len(STYLES)) + b''.join(shorts(*s) for s in STYLES))
    text = shorts(len(CHOICES))
    for caption, signs, options in CHOICES:
        text += utf(caption) + shorts(len(signs) * 3) + shorts(*[v for s in signs for v in s]) + bytes([len(options)]) + b''.join(utf(o) for o in options)
    write('text.bin', text + shorts(len(STATUS)) + b''.join(utf(s) for s in STATUS))
    write('switch.bin', shorts(len(SWITCH_TYPES)) + bytes(SWITCH_TYPES) + shorts(VARIABLES))
    for n, level in enumerate((level0, level1)):
        actors, cutscenes, events, dialogs = level()
        write('actor%d.bin' % n, actor_file(actors, cutscenes))
        write('event%d.bin' % n, event_file(events, dialogs))


if __name__ == '__main__':
    main()

#!/usr/bin/env python3
"""Writes the screens' placeholder images (src/main/resources/img/, sp/), the help and about
text (bin/help_about.bin) and the silent music (music/1.mid .. 5.mid).
Run from anywhere: python3 tools/make_ui_assets.py

Images are plain single-colour PNGs at the size each screen expects. help_about.bin is what
GameCanvas.loadHelpText reads: an int count and that many writeUTF strings for help, then the
same for about. Each MIDI file holds one track with only its end-of-track event.
"""
import os
import struct
import zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

# name -> (width, height, rgb). Text is drawn over mainMenu in black and over UIshuxing in
# black, so both are light.
IMAGES = {
    'img/mainMenu': (240, 320, 0xd8c8a0),
    'img/zi': (120, 24, 0xc03020),          # the blinking intro picture
    'img/loading': (160, 24, 0x4060c0),
    'img/loading2': (240, 320, 0x202020),
    'img/story': (240, 160, 0x605040),
    'img/story2': (240, 160, 0x405060),
    'img/face': (40, 28, 0xe0b080),
    'img/money': (16, 16, 0xe0c000),
    'img/hp': (16, 16, 0xe04040),
    'img/suzi': (80, 10, 0x303030),         # ten 8x10 digit cells
    'img/shop': (16, 16, 0x40a040),
    'img/menu': (16, 16, 0x8080c0),
    'img/shoulei': (16, 16, 0x508030),      # grenade icon
    'img/fengshu': (16, 16, 0xc0a000),      # score icon
    'img/border': (8, 8, 0xc0a060),
    'img/L_edge': (3, 8, 0xa08040),
    'img/T_edge': (8, 3, 0xa08040),
    'img/arrow': (64, 20, 0xf0b050),        # drawn centred behind the selected row
    'img/num1': (8, 10, 0x303030),
    'img/num2': (8, 10, 0x303030),
    'img/UIshuxing': (240, 320, 0xe8e0c8),
    'sp/moreGame': (200, 120, 0x3060a0),
    'sp/logo': (160, 80, 0xf0f0f0),
}

HELP = ('操作说明\n'
        '方向键或2、4、6、8键：移动\n'
        '5键或确定键：射击，靠近人物时对话\n'
        '0键：投掷手雷\n'
        '*键：查看人物状态\n'
        '#键：音乐开关\n'
        '右软键：暂停菜单\n'
        '左软键：跳过过场动画\n'
        '对话中：5键、确定键或左软键继续\n'
        '选择中：上下键选择，右键翻看问题，5键确定\n'
        '菜单中：上下键选择，5键、确定键或左软键确认，右软键返回\n'
        '游戏目标：消灭敌人，完成任务，找到通往下一关的出口。')
ABOUT = ('关于本游戏\n'
         '版本 1.0\n'
         '竖屏动作射击游戏\n'
         '屏幕 240 x 320\n'
         '画面与音乐均为占位素材。')


def png(width, height, rgb):
    row = b'\0' + bytes(((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255)) * width

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n'
            + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * height, 9)) + chunk(b'IEND', b''))


def utf(text):
    data = text.encode('utf-8')  # the Chinese text has no NUL, so this equals modified UTF-8
    return struct.pack('>H', len(data)) + data


def write(path, data):
    path = os.path.join(ROOT, path)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


for name, (w, h, rgb) in IMAGES.items():
    write(name + '.png', png(w, h, rgb))
write('bin/help_about.bin', struct.pack('>i', 1) + utf(HELP) + struct.pack('>i', 1) + utf(ABOUT))
# Format 0, one track, 96 ticks a quarter; the track is delta 0, meta event 2F (end of track).
midi = b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', 4) + b'\x00\xff\x2f\x00'
for track in range(1, 6):
    write('music/%d.mid' % track, midi)

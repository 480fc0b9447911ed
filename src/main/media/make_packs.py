#!/usr/bin/env python3
"""Writes the placeholder media packs of the words in src/main/sql/FELData.sql.

A pack (read by unnamed.PageSource) is a 4-byte count n, then n pairs (page id, offset of the
page from the file start), each number big-endian in `width` bytes (4 for files named .png, 3 for
the others), offsets ascending; a page runs to the next page's offset, the last one to the end of
the file. An image page is one PNG (decoded with BitmapFactory), a sound page one WAV (played by
MediaPlayer on the page's byte range).

Level 1 ships in the assets, read by AssetTileSource under the media directory names idata/
(images) and sdata/ (sounds): the categories, sub-categories and games with their checked images
(id + 17576, CategoryLoader2.loadImage), the review entries that CategoryLoader2 adds itself, and
the level-1 words. Levels 2 and 3 are the packs that ResourceLoader2 downloads:
Images/data{level}_3.jpg and Audio/fi/data{level}_2.mp3, served by stubs/stubserver from
stubs/server-files, beside the download check check_download/test_file.txt.

Run from anywhere: python3 src/main/media/make_packs.py
"""

import colorsys
import hashlib
import math
import os
import sqlite3
import struct
import zlib

ROOT = os.path.abspath(os.path.join(os.path.dirname(__file__), '..', '..', '..'))
SQL = os.path.join(ROOT, 'src', 'main', 'sql', 'FELData.sql')
ASSETS = os.path.join(ROOT, 'src', 'main', 'assets')
SERVER = os.path.join(ROOT, 'stubs', 'server-files')

CHECKED = 676 * 26  # offset of a checked image's id
REVIEW_CATEGORIES = [16901]  # CategoryDataSource.onStart: parent 0
REVIEW_SUBCATEGORIES = [16902, 16903, 16904, 16905, 16926]  # loadImage clamps 16926 + key to 16926
SIZE = 96
LEVELS = (2, 3)


def png(width, height, pixel):
    """An 8-bit RGB PNG; pixel(x, y) gives an (r, g, b) tuple."""
    def chunk(kind, data):
        return (struct.pack('>I', len(data)) + kind + data
                + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff))
    rows = b''.join(b'\0' + bytes(c for x in range(width) for c in pixel(x, y))
                    for y in range(height))
    return (b'\x89PNG\r\n\x1a\n'
            + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows, 9))
            + chunk(b'IEND', b''))


# One shape per kind of entry, as a test of a point against the unit square centred on 0.
SHAPES = {
    'category': lambda x, y: max(abs(x), abs(y)) <= 0.3,
    'sub-category': lambda x, y: abs(x) + abs(y) <= 0.38,
    'game': lambda x, y: -0.3 <= y <= 0.3 and abs(x) <= (y + 0.3) * 0.6,
    'word': lambda x, y: x * x + y * y <= 0.33 ** 2,
}


def image(kind, colour, checked):
    """The kind's shape in colour on white; checked swaps the two."""
    white = (255, 255, 255)
    inside, outside = (white, colour) if checked else (colour, white)
    shape = SHAPES[kind]
    return png(SIZE, SIZE, lambda x, y: inside if shape((x + 0.5) / SIZE - 0.5,
                                                        (y + 0.5) / SIZE - 0.5) else outside)


def colours():
    """Clearly different colours, without end: hues a golden angle apart."""
    hue = 0.0
    while True:
        r, g, b = colorsys.hsv_to_rgb(hue, 0.75, 0.85)
        yield int(r * 255), int(g * 255), int(b * 255)
        hue = (hue + 0.618034) % 1.0


def wav(frequency, seconds=0.3, rate=8000):
    """A mono 8-bit PCM WAV of a sine tone, faded in and out."""
    count = int(seconds * rate)
    fade = rate // 100
    samples = bytes(int(128 + 90 * min(1.0, i / fade, (count - i) / fade)
                        * math.sin(2 * math.pi * frequency * i / rate)) for i in range(count))
    return (b'RIFF' + struct.pack('<I', 36 + len(samples)) + b'WAVE'
            + b'fmt ' + struct.pack('<IHHIIHH', 16, 1, 1, rate, rate, 1, 8)
            + b'data' + struct.pack('<I', len(samples)) + samples)


def write_pack(path, pages):
    """Writes pages ({page id: bytes}) as one pack; the width follows the file name."""
    width = 4 if path.endswith('.png') else 3
    ids = sorted(pages)
    offset = 4 + len(ids) * 2 * width
    index = struct.pack('>I', len(ids))
    for page in ids:
        index += page.to_bytes(width, 'big') + offset.to_bytes(width, 'big')
        offset += len(pages[page])
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as out:
        out.write(index + b''.join(pages[page] for page in ids))
    print('%s: %d pages, %d bytes' % (os.path.relpath(path, ROOT), len(ids), offset))


def main():
    db = sqlite3.connect(':memory:')
    with open(SQL, encoding='utf-8') as sql:
        db.executescript(sql.read())
    categories = [row[0] for row in db.execute(
        'SELECT MediaID FROM Media WHERE ParentID = 0 ORDER BY MediaID')]
    subcategories = [row[0] for row in db.execute(
        'SELECT MediaID FROM Media WHERE ParentID IN (SELECT MediaID FROM Media WHERE ParentID = 0)'
        ' ORDER BY MediaID')]
    games = [row[0] for row in db.execute('SELECT DISTINCT GameType FROM Games ORDER BY GameType')]
    words = db.execute('SELECT MediaID, LevelDifficulty FROM Media WHERE ParentID IN'
                       ' (SELECT MediaID FROM Media WHERE ParentID IN'
                       ' (SELECT MediaID FROM Media WHERE ParentID = 0)) ORDER BY MediaID').fetchall()
    db.close()

    palette = colours()
    images = {level: {} for level in (1,) + LEVELS}
    sounds = {level: {} for level in (1,) + LEVELS}
    for kind, ids in (('category', categories + REVIEW_CATEGORIES),
                      ('sub-category', subcategories + REVIEW_SUBCATEGORIES),
                      ('game', games)):
        for page in ids:
            colour = next(palette)
            images[1][page] = image(kind, colour, False)
            images[1][page + CHECKED] = image(kind, colour, True)
    for i, (page, level) in enumerate(words):
        images[level][page] = image('word', next(palette), False)
        sounds[level][page] = wav(330 * 2 ** (i / 12))  # a semitone higher each word

    write_pack(os.path.join(ASSETS, 'idata', 'data1.png'), images[1])
    write_pack(os.path.join(ASSETS, 'sdata', 'data1.mp3'), sounds[1])
    for level in LEVELS:
        for path, pages in ((os.path.join(SERVER, 'Images', 'data%d_3.jpg' % level), images[level]),
                            (os.path.join(SERVER, 'Audio', 'fi', 'data%d_2.mp3' % level), sounds[level])):
            # FileDownloader takes a pack under 4 MiB for a cut download, so a served pack gets a
            # page that no entry shows (id 0) to reach that size, and its .md5 beside it, which
            # the download dialog fetches first.
            write_pack(path, {**pages, 0: bytes(0x400000)})
            with open(path, 'rb') as pack, open(path + '.md5', 'w') as out:
                out.write(hashlib.md5(pack.read()).hexdigest() + '\n')
    os.makedirs(os.path.join(SERVER, 'check_download'), exist_ok=True)
    with open(os.path.join(SERVER, 'check_download', 'test_file.txt'), 'w') as out:
        out.write('download check\n')


if __name__ == '__main__':
    main()

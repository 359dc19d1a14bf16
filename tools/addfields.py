#!/usr/bin/env python3
"""Adds back the fields that a class of the drone SDK's provided jar uses as its own (a Fieldref to
itself that its code reads or writes) but no longer declares, so that its code, let run by
unhollow.py, finds them (e.g. DJIFlightControllerKey's static initializer). Static when the code uses
getstatic/putstatic on it; public. usage: addfields.py CLASSDIR (patches the .class files in place)"""
import struct, sys, os

# instruction lengths (opcode -> total bytes), variable ones handled apart
L = [1] * 256
for op in (0x10, 0x12, 0x15, 0x16, 0x17, 0x18, 0x19, 0x36, 0x37, 0x38, 0x39, 0x3a, 0xa9, 0xbc):
    L[op] = 2
for op in (0x11, 0x13, 0x14, 0x84, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6, 0xb7, 0xb8, 0xbb, 0xbd, 0xc0, 0xc1,
           0xc6, 0xc7) + tuple(range(0x99, 0xa9)):
    L[op] = 3
for op in (0xc5,):
    L[op] = 4
for op in (0xb9, 0xba, 0xc8, 0xc9):
    L[op] = 5


def field_uses(code, static, inst):
    i = 0
    while i < len(code):
        op = code[i]
        if op in (0xb2, 0xb3, 0xb4, 0xb5):
            (static if op < 0xb4 else inst).add(struct.unpack('>H', code[i + 1:i + 3])[0])
        if op == 0xaa:
            p = (i + 4) & ~3
            lo, hi = struct.unpack('>ii', code[p + 4:p + 12])
            i = p + 12 + 4 * (hi - lo + 1)
        elif op == 0xab:
            p = (i + 4) & ~3
            n = struct.unpack('>i', code[p + 4:p + 8])[0]
            i = p + 8 + 8 * n
        elif op == 0xc4:
            i += 6 if code[i + 1] == 0x84 else 4
        else:
            i += L[op]


def patch(buf, info=None):
    count = struct.unpack('>H', buf[8:10])[0]
    pos, i, cp = 10, 1, {}
    while i < count:
        tag = buf[pos]
        if tag == 1:
            ln = struct.unpack('>H', buf[pos + 1:pos + 3])[0]
            cp[i] = bytes(buf[pos + 3:pos + 3 + ln])
            pos += 3 + ln
        elif tag in (9, 12):
            cp[i] = (tag,) + struct.unpack('>HH', buf[pos + 1:pos + 5])
            pos += 5
        elif tag in (3, 4, 10, 11, 17, 18):
            pos += 5
        elif tag in (5, 6):
            pos += 9
            i += 1
        elif tag == 7:
            cp[i] = ('c', struct.unpack('>H', buf[pos + 1:pos + 3])[0])
            pos += 3
        elif tag in (8, 16, 19, 20):
            pos += 3
        elif tag == 15:
            pos += 4
        i += 1
    this = struct.unpack('>H', buf[pos + 2:pos + 4])[0]
    sup = struct.unpack('>H', buf[pos + 4:pos + 6])[0]
    pos += 6
    pos += 2 + 2 * struct.unpack('>H', buf[pos:pos + 2])[0]
    fields_at = pos
    declared = set()
    n = struct.unpack('>H', buf[pos:pos + 2])[0]
    pos += 2
    for _ in range(n):
        _, nm, ds, ac = struct.unpack('>HHHH', buf[pos:pos + 8])
        declared.add(cp[nm] + b' ' + cp[ds])
        pos += 8
        for _ in range(ac):
            pos += 6 + struct.unpack('>I', buf[pos + 2:pos + 6])[0]
    fields_end = pos
    name = cp[cp[this][1]]
    if info is not None:
        info[name] = (cp[cp[sup][1]] if sup else None, declared)
        return None, 0
    static, inst = set(), set()
    n = struct.unpack('>H', buf[pos:pos + 2])[0]
    pos += 2
    for _ in range(n):
        ac = struct.unpack('>H', buf[pos + 6:pos + 8])[0]
        pos += 8
        for _ in range(ac):
            nm, ln = struct.unpack('>HI', buf[pos:pos + 6])
            if cp.get(nm) == b'Code':
                clen = struct.unpack('>I', buf[pos + 10:pos + 14])[0]
                field_uses(buf[pos + 14:pos + 14 + clen], static, inst)
            pos += 6 + ln
    add = []
    for idx in sorted(static | inst):
        ref = cp.get(idx)
        if not isinstance(ref, tuple) or ref[0] != 9 or ref[1] != this:
            continue
        _, nm, ds = cp[ref[2]]
        if cp[nm] + b' ' + cp[ds] in declared or inherited(name, cp[nm] + b' ' + cp[ds]):
            continue
        declared.add(cp[nm] + b' ' + cp[ds])
        add.append(struct.pack('>HHHH', 0x0001 | (0x0008 if idx in static else 0), nm, ds, 0))
    if not add:
        return None, 0
    n = struct.unpack('>H', buf[fields_at:fields_at + 2])[0] + len(add)
    return bytes(buf[:fields_at]) + struct.pack('>H', n) + bytes(buf[fields_at + 2:fields_end]) + b''.join(add) + bytes(buf[fields_end:]), len(add)


CLASSES = {}


def inherited(name, field):
    # True when a superclass declares it, or when the chain leaves the jar's classes (unknown: keep out)
    sup = CLASSES[name][0]
    while sup and sup != b'java/lang/Object':
        if sup not in CLASSES or field in CLASSES[sup][1]:
            return True
        sup = CLASSES[sup][0]
    return False


def main():
    total = 0
    paths = [os.path.join(r, f) for r, _, fs in os.walk(sys.argv[1]) for f in fs if f.endswith('.class')]
    for p in paths:
        with open(p, 'rb') as fh:
            patch(fh.read(), CLASSES)
    for p in paths:
        with open(p, 'rb') as fh:
            data, n = patch(fh.read())
        if data:
            with open(p, 'wb') as fh:
                fh.write(data)
            total += n
    print('addfields: %d fields declared again' % total, file=sys.stderr)


main()

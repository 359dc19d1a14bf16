#!/usr/bin/env python3
"""The drone SDK's provided jar holds its Java classes with every method body cut short: a `return`
(or `aconst_null/iconst_0/... ; xreturn`) put before the method's own code. Enum constants, value
classes and keys then come out null or empty on a plain JVM. This turns that leading return into
NOPs of the same length, so the method's own code runs; nothing else in the class changes (offsets,
stack maps and exception tables stay valid). A method whose code is only the return is left alone.
usage: unhollow.py JAR OUTDIR   (writes each .class of JAR under OUTDIR, patched where needed)"""
import struct, sys, zipfile, os

RET = {b'\xb1', b'\x01\xb0', b'\x03\xac', b'\x09\xad', b'\x0b\xae', b'\x0e\xaf'}


def patch(data):
    buf = bytearray(data)
    pos = 10
    count = struct.unpack('>H', buf[8:10])[0]
    utf8 = {}
    i = 1
    while i < count:
        tag = buf[pos]
        if tag == 1:
            ln = struct.unpack('>H', buf[pos + 1:pos + 3])[0]
            utf8[i] = bytes(buf[pos + 3:pos + 3 + ln])
            pos += 3 + ln
        elif tag in (3, 4, 9, 10, 11, 12, 17, 18):
            pos += 5
        elif tag in (5, 6):
            pos += 9
            i += 1
        elif tag in (7, 8, 16, 19, 20):
            pos += 3
        elif tag == 15:
            pos += 4
        else:
            raise ValueError('constant tag %d' % tag)
        i += 1
    pos += 6
    ifaces = struct.unpack('>H', buf[pos:pos + 2])[0]
    pos += 2 + 2 * ifaces

    def skip_members(pos, code_cb):
        n = struct.unpack('>H', buf[pos:pos + 2])[0]
        pos += 2
        for _ in range(n):
            pos += 6
            attrs = struct.unpack('>H', buf[pos:pos + 2])[0]
            pos += 2
            for _ in range(attrs):
                name, ln = struct.unpack('>HI', buf[pos:pos + 6])
                if code_cb and utf8.get(name) == b'Code':
                    code_cb(pos + 6)
                pos += 6 + ln
        return pos

    changed = []

    def fix(code_attr):
        code_len = struct.unpack('>I', buf[code_attr + 4:code_attr + 8])[0]
        start = code_attr + 8
        for pre in RET:
            if code_len > len(pre) and bytes(buf[start:start + len(pre)]) == pre:
                buf[start:start + len(pre)] = b'\x00' * len(pre)
                changed.append(1)
                return

    pos = skip_members(pos, None)
    skip_members(pos, fix)
    return bytes(buf), len(changed)


def main():
    jar, out = sys.argv[1], sys.argv[2]
    total = 0
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if not name.endswith('.class') or name.endswith('module-info.class'):
                continue
            data, n = patch(z.read(name))
            total += n
            dst = os.path.join(out, name)
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            with open(dst, 'wb') as f:
                f.write(data)
    print('unhollow: %d method bodies restored' % total, file=sys.stderr)


main()

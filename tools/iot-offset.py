#!/usr/bin/env python3
"""The served aws-android-sdk-iot (2.15.2, the newest served) calls SDKGlobalConfiguration.getGlobalTimeOffset()
as returning int, while the served aws-android-sdk-core 2.81.1 returns long: that one call, in the WebSocket
connect thread, fails with NoSuchMethodError. This points it at com.amazonaws.IotGlobalTimeOffset
(stubs/android), which returns core's offset as an int. Usage: iot-offset.py CLASSES_DIR"""
import os
import struct
import sys

path = os.path.join(sys.argv[1], "com/amazonaws/mobileconnectors/iot/AWSIotMqttManager$1.class")
old, new = b"com/amazonaws/SDKGlobalConfiguration", b"com/amazonaws/IotGlobalTimeOffset"
data = open(path, "rb").read()
entry = lambda name: b"\x01" + struct.pack(">H", len(name)) + name
if entry(old) in data:
    open(path, "wb").write(data.replace(entry(old), entry(new), 1))
    print("iot-offset: the connect thread's time offset call points at IotGlobalTimeOffset")

#!/usr/bin/env python3
"""Writes the short plain tones the chat and the push notifications play into src/main/res/raw
(16-bit mono WAV, 16 kHz): stairs (a message arrives), pop (a message goes out), furniture_order
(new furniture / goods order channel) and new_order_fullscreen (the full-screen order request).
Run from the project root: python3 tools/chat_tones.py"""
import math
import struct
import wave

RATE = 16000


def tone(notes, path):
    """notes: (frequency Hz, seconds) pairs played one after the other, each with a short fade."""
    frames = bytearray()
    for freq, secs in notes:
        n = int(RATE * secs)
        for i in range(n):
            fade = min(1.0, i / 160, (n - i) / 160)
            frames += struct.pack('<h', int(12000 * fade * math.sin(2 * math.pi * freq * i / RATE)))
    with wave.open(path, 'wb') as w:
        w.setnchannels(1)
        w.setsampwidth(2)
        w.setframerate(RATE)
        w.writeframes(bytes(frames))


tone([(660, 0.08), (880, 0.08), (1100, 0.12)], 'src/main/res/raw/stairs.wav')
tone([(990, 0.06)], 'src/main/res/raw/pop.wav')
tone([(740, 0.15), (0, 0.05), (740, 0.15)], 'src/main/res/raw/furniture_order.wav')
tone([(880, 0.2), (0, 0.1), (1175, 0.2), (0, 0.1), (880, 0.2)], 'src/main/res/raw/new_order_fullscreen.wav')

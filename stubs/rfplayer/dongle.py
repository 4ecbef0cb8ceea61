#!/usr/bin/env python3
"""Stand-in for the RFPlayer USB dongle (stubs/), not the real device and not product code.

Opens a pseudo-terminal, links it at /dev/ttyACM0 (or the path given as argument) and answers
the ZIA++ commands that rfxplayer sends, keeping just enough state that what the program sends
shows up in the status it reads back. Every other command and every run of raw update bytes
is printed to stderr with its byte count.
"""
import os
import re
import signal
import sys
import tty
from xml.sax.saxutils import escape

TRANSMITTERS = ["VISONIC433", "VISONIC868", "CHACON", "DOMIA", "X10", "X2D433", "X2D868", "X2DSHUTTER",
                "X2DELEC", "X2DGAS", "RTS", "BLYSS", "PARROT", "KD101", "FS20"]
REPEATERS = ["X10", "RTS", "VISONIC", "BLYSS", "CHACON", "OREGONV1", "OREGONV2", "OREGONV3/OWL", "DOMIA",
             "X2D", "KD101", "PARROT", "TIC", "FS20"]
RECEIVERS = REPEATERS + ["JAMMING"]
PROTOCOLS = RECEIVERS + [p for p in TRANSMITTERS if p not in RECEIVERS]
ACTIONS = ["OFF", "ON", "DIM", "ALLOFF", "ALLON"]
BAND_KEYS = {"FREQ": "Frequency", "SELECTIVITY": "Selectivity", "DSPTRIGGER": "DspTrigger",
             "RFLINKTRIGGER": "RFlinkTrigger"}
TRANSCODER = re.compile(
    r"TRANSCODER ENTRY (\d+) (\S+) (?:ID (\S+)|(CAPTURE|KEEP)|([A-P]\d+))(?: SUBTYPE (\S+))?(?: QUALIFIER (\S+))?"
    r" TO (\S+) (\S+) (?:ID (\S+)|([A-P]\d+))(?: %(\S+))?(?: QUALIFIER (\S+))?(?: BURST (\S+))?(?: \[(.*)\])?$")


def log(text):
    print("[rfplayer stand-in] " + text, file=sys.stderr, flush=True)


def house_unit(code):
    """Number of a house/unit id such as D8: letter index * 16 + unit - 1."""
    return (ord(code[0]) - ord("A")) * 16 + int(code[1:]) - 1


def position(names, name):
    """Number the dongle gives a named protocol or action: its place in the list, 0 if unlisted."""
    return names.index(name) if name in names else 0


def item(name, value, comment=None, tag="n"):
    c = "" if comment is None else " <c>%s</c>" % escape(comment)
    return "<i> <%s>%s</%s> <v>%s</v>%s</i>" % (tag, name, tag, escape(str(value)), c)


def id_item(name, code, number):
    if code in ("CAPTURE", "KEEP"):
        return item(name, 0, code)
    if code:
        return item(name, house_unit(code), code)
    return item(name, number, "")


class Dongle:
    def __init__(self):
        self.reset()

    def reset(self):
        self.jamming = "7"
        self.receivers = list(RECEIVERS)
        self.repeaters = list(REPEATERS)
        self.bands = {"L": {"Frequency": "433920", "Selectivity": "0", "FloorNoise": "-108", "DspTrigger": "8",
                            "RFlink": "1", "RFlinkTrigger": "12"},
                      "H": {"Frequency": "868950", "Selectivity": "0", "FloorNoise": "-108", "DspTrigger": "6",
                            "RFlink": "1", "RFlinkTrigger": "10"}}
        self.entries = {}
        self.parrots = {}

    def answer(self, cmd):
        """Returns the reply body of a command, or None where the dongle sends no reply."""
        words = cmd.split()
        if cmd == "HELLO":
            return "Welcome to Zaltenor Dongle RFPlayer"
        if cmd == "STATUS SYSTEM XML":
            return self.system_status()
        if cmd == "STATUS RADIO XML":
            return self.radio_status()
        m = re.fullmatch(r"STATUS TRANSCODER ENTRY (\d+) XML", cmd)
        if m:
            return self.transcoder_status(int(m.group(1)))
        m = re.fullmatch(r"STATUS PARROT ([A-P]\d+) (ON|OFF) XML", cmd)
        if m:
            return self.parrot_status(m.group(1), m.group(2))
        if len(words) == 3 and words[0] in ("RECEIVER", "REPEATER") and words[1] in ("+", "-"):
            self.enable(words[0], words[1] == "+", words[2])
        elif len(words) == 2 and words[0] == "JAMMING":
            self.jamming = words[1]
        elif len(words) == 3 and words[0] in BAND_KEYS and words[1] in self.bands:
            self.bands[words[1]][BAND_KEYS[words[0]]] = words[2]
        elif re.fullmatch(r"TRANSCODER ENTRY (\d+) CLEAR", cmd):
            self.entries.pop(int(words[2]), None)
        elif cmd == "TRANSCODER CLEAR":
            self.entries.clear()
        elif m := TRANSCODER.match(cmd):
            self.entries[int(m.group(1))] = m.groups()
        elif len(words) >= 3 and words[0] == "PARROTLEARN" and words[2] in ("ON", "OFF"):
            m = re.search(r"\[(.*)\]$", cmd)
            self.parrots[(words[1], words[2])] = m.group(1) if m else ""
        elif words[:1] == ["FACTORYRESET"]:
            self.reset()
        else:
            log("command not kept (%d bytes): %s" % (len(cmd), cmd))
        return None

    def enable(self, function, on, name):
        listed = self.receivers if function == "RECEIVER" else self.repeaters
        available = RECEIVERS if function == "RECEIVER" else REPEATERS
        for p in available:
            if p == name or p.startswith(name + "/"):
                if on and p not in listed:
                    listed.append(p)
                elif not on and p in listed:
                    listed.remove(p)
        listed.sort(key=available.index)

    def system_status(self):
        def plist(tag, kind, names):
            return "<%s><%s>%s</%s></%s>" % (tag, kind, "".join("<p>%s</p>" % p for p in names), kind, tag)
        return ("<systemStatus><reqNum>0</reqNum>" + item("Version", "1.24") + item("Jamming", self.jamming)
                + plist("transmitter", "available", TRANSMITTERS)
                + plist("receiver", "available", RECEIVERS) + plist("receiver", "enabled", self.receivers)
                + plist("repeater", "available", REPEATERS) + plist("repeater", "enabled", self.repeaters)
                + "</systemStatus>")

    def radio_status(self):
        bands = "".join("<band>%s</band>" % "".join(item(k, v, tag="name") for k, v in self.bands[b].items())
                        for b in ("L", "H"))
        return "<radioStatus><reqNum>0</reqNum>%s</radioStatus>" % bands

    def transcoder_status(self, n):
        body = item("entry", n)
        if n in self.entries:
            (_, in_proto, in_number, in_word, in_code, subtype, qualifier, action, out_proto, out_number, out_code,
             dim, out_qualifier, burst, reminder) = self.entries[n]
            rank = sorted(self.entries).index(n) + 1
            body += (item("rank", "%d/%d" % (rank, len(self.entries))) + item("reminder", reminder or "")
                     + item("inputProtocol", position(PROTOCOLS, in_proto), in_proto)
                     + item("inputSubtype", subtype or 0) + id_item("inputId", in_word or in_code, in_number)
                     + item("inputQualifier", qualifier or 0)
                     + item("outputProtocol", position(PROTOCOLS, out_proto), out_proto)
                     + id_item("outputId", out_code, out_number)
                     + item("outputAction", position(ACTIONS, action), action)
                     + item("outputDimValue", dim or 0) + item("outputBurst", burst or 0)
                     + item("outputQualifier", out_qualifier or 0))
        return "<transcoderStatus><reqNum>0</reqNum>%s</transcoderStatus>" % body

    def parrot_status(self, code, state):
        learned = sorted(self.parrots)
        rank = learned.index((code, state)) + 1 if (code, state) in self.parrots else 0
        return ("<parrotStatus><reqNum>0</reqNum>" + item("id", house_unit(code), code)
                + item("action", 1 if state == "ON" else 0, state) + item("rank", "%d/%d" % (rank, len(learned)))
                + item("reminder", self.parrots.get((code, state), "")) + "</parrotStatus>")


def main():
    path = sys.argv[1] if len(sys.argv) > 1 else "/dev/ttyACM0"
    if os.path.lexists(path):
        sys.exit("refusing to replace existing %s" % path)
    master, slave = os.openpty()
    tty.setraw(slave)
    os.symlink(os.ttyname(slave), path)
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    log("listening on %s -> %s" % (path, os.ttyname(slave)))
    dongle = Dongle()
    buffer = b""
    try:
        while True:
            buffer += os.read(master, 65536)
            while buffer:
                if buffer.startswith(b"ZIA++"):
                    end = buffer.find(b"\r\n")
                    if end < 0:
                        break
                    cmd = buffer[5:end].decode("latin-1")
                    buffer = buffer[end + 2:]
                    reply = dongle.answer(cmd)
                    if reply is not None:
                        os.write(master, ("ZIA--" + reply + "\n\r").encode("latin-1"))
                elif b"ZIA++".startswith(buffer):
                    break
                else:
                    start = buffer.find(b"ZIA++", 1)
                    raw, buffer = (buffer, b"") if start < 0 else (buffer[:start], buffer[start:])
                    log("update bytes: %d" % len(raw))
    except KeyboardInterrupt:
        pass
    finally:
        os.remove(path)


if __name__ == "__main__":
    main()

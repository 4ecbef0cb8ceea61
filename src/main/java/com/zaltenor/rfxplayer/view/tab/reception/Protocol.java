/*
 * Lists the selectable radio protocols, each with its display string; a static block builds a name
 * lookup and an ordered name list from them.
 */
package com.zaltenor.rfxplayer.view.tab.reception;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Radio protocols that can be selected for reception.
 *
 */
public enum Protocol {

    X10("X10"),
    RTS("RTS"),
    VISONIC("VISONIC"),
    CHACON("CHACON"),
    OREGONV2("OREGONV2"),
    OREGONV1("OREGONV1"),
    DOMIA("DOMIA"),
    OREGONV3_OWL("OREGONV3/OWL"),
    X2D("X2D"),
    KD101("KD101"),
    PARROT("PARROT");

    private static final Map<String, Protocol> map = new HashMap<>();
    private static final Vector<String> list = new Vector<>();

    static {
        for (Protocol protocol : Protocol.values()) {
            // Keys are the display strings, so OREGONV3_OWL is found only as "OREGONV3/OWL".
            map.put(protocol.getValue(), protocol);
            list.add(protocol.getValue());
        }
    }

    /**
     * Returns null for any name not declared here.
     */
    public static Protocol toProtocol(final String name) {
        return map.get(name);
    }

    /**
     * Hands out the shared list itself, in declaration order.
     */
    public static Vector<String> getStrings() {
        return list;
    }

    private final String value;

    private Protocol(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

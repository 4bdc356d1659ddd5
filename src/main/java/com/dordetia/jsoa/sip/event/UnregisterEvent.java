package com.dordetia.jsoa.sip.event;

public class UnregisterEvent {
}

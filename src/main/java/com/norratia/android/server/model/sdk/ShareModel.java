package com.norratia.android.server.model.sdk;

/** A service that a shared video can be posted to. */
public class ShareModel {
}

package com.igexin.sdk.message;

/**
 * Stand-in for the push SDK's command result; no call of this project reads one.
 */
public class GTCmdMessage {
}

package com.garlemex.sdk;

/**
 * Marks the login dialog. It declares no member.
 */
interface LoginDialog {
}

package com.ralveno.camera.photoeditor.paid;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

package com.telveto.photo.editor.effects;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

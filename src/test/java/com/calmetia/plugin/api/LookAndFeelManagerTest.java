/*
 * Checks that initialization installs FlatLaf's dark look and feel, and that choosing a theme
 * records it and installs the class that the theme names. Both steps change global Swing state
 * through UIManager.
 */
package com.calmetia.plugin.api;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

class LookAndFeelManagerTest {

    @Test
    void installsFlatDarkThenSwitchesToIntelliJTheme() {
        LookAndFeelManager.initialize();
        assertTrue(LookAndFeelManager.isInitialized());
        assertEquals("com.formdev.flatlaf.FlatDarkLaf", UIManager.getLookAndFeel().getClass().getName());

        LookAndFeelManager.setTheme(LookAndFeelManager.Theme.DRACULA);
        assertEquals(LookAndFeelManager.Theme.DRACULA, LookAndFeelManager.getCurrentTheme());
        assertEquals(LookAndFeelManager.Theme.DRACULA.getClassName(), UIManager.getLookAndFeel().getClass().getName());
    }
}

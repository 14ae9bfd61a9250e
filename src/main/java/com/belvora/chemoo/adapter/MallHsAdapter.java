package com.belvora.chemoo.adapter;

/**
 * Adapter of the mall's horizontal strip (ui.view.MallHsView). MallFragment only declares a field
 * of this type and never fills the strip, so it has no members.
 */
public class MallHsAdapter {
}

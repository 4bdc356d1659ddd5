package com.dordetia.customization.common.HeadPiece_Utils;

/**
 * Base of the head-piece peripherals (lights).
 */
public abstract class HeadPieceBase {
}

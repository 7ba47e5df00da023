package com.torrerio.ar.areffect;

/**
 * AR 交互动作
 */
public enum ARAction {
    PAN
}

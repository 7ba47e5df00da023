/*
 * Declares an empty abstract base type with no members.
 */
package com.torrerio.ar.arcartograph;

abstract class BaseComponent {

}

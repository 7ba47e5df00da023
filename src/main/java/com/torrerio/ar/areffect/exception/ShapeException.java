/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.torrerio.ar.areffect.exception;

public class ShapeException extends RuntimeException{
    public ShapeException(String message){
        super(message);
    }
}

/*
 * Empty serializable class with no fields or methods.
 */
package com.pelrino.app.Models;

import java.io.Serializable;

public class DetailStyleLocalisation implements Serializable {

}

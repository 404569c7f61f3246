/*
 * Empty class with no fields or methods.
 */
package kr.co.velnozo.app.data;

public class Dummy {
}

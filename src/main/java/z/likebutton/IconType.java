/*
 * Three icon choices, Heart, Thumb and Star, as plain enum constants.
 */
package z.likebutton;

public enum IconType {
    Heart,Thumb,Star
}

/*
 * Stand-in for the TourGuide library's Pointer (thirdpart.tourguide): the animated hand that points
 * at the guided view. The app asks for none (setPointer(null)), so this stand-in draws none.
 */
package thirdpart.tourguide;

public class Pointer {
}

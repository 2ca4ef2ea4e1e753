/*
 * Holds a mutable x and y float pair for level positions and vectors.
 */
package labyrinth.game;

public class Point {

	float x;
	float y;
	
}

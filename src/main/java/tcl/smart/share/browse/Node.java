/*
 * Holds one value and the two links that DoubleLinked sets; getNode compares the value through its
 * toString.
 */
package tcl.smart.share.browse;

/** One entry of the play list: a file's path, with the entries after and before it. */
public class Node {
	public Object value;
	public Node next = null;
	public Node previou = null;

	public Node(Object value) {
		this.value = value;
	}
}

/*
 * Keeps head, tail and num in step. addNode appends at the tail, getNode searches forward from the
 * head by the entry's text, and deleteNode unlinks an entry wherever it sits.
 */
package tcl.smart.share.browse;

/** The play list, a doubly linked list of file paths in play order. */
public class DoubleLinked {
	private Node head = null;
	private Node tail = null;
	private int num = 0;

	public void addNode(Object value) {
		Node node = new Node(value);
		// A null tail means the list is empty, so the new entry also becomes the head.
		if (tail == null) {
			head = node;
		} else {
			tail.next = node;
			node.previou = tail;
		}
		tail = node;
		num++;
	}

	public Node getHead() {
		return head;
	}

	public int getNodeNum() {
		return num;
	}

	/** The first entry whose path is path, or null. */
	public Node getNode(String path) {
		for (Node node = head; node != null; node = node.next) {
			if (node.value.toString().equals(path))
				return node;
		}
		return null;
	}

	/**
	 * Takes the entry out of the list. The entry keeps its own links, so a walk that stands on it
	 * can still step on to its neighbours.
	 */
	public void deleteNode(Node node) {
		// The entry must be in this list and not yet deleted, because head, tail and num are
		// changed without any check.
		if (node.previou == null)
			head = node.next;
		else
			node.previou.next = node.next;
		if (node.next == null)
			tail = node.previou;
		else
			node.next.previou = node.previou;
		num--;
	}
}

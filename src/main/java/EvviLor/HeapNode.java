package EvviLor;

/**
 * An entry of MinHeap: its weight and the index it was given for.
 */
class HeapNode {
	int weight;
	int index;

	HeapNode(int weight, int index) {
		this.weight = weight;
		this.index = index;
	}
}

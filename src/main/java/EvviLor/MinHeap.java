package EvviLor;

/**
 * Binary min-heap of HeapNode ordered by weight. The children of index i sit at 2i+1 and 2i+2, so
 * index 1 has children 3 and 4.
 */
class MinHeap
{
  public static int INFINITY = 50000000;

  HeapNode[] nodes; // heap storage, only the first size entries are used
  
  public int size = 0; // number of elements in the heap

  private void siftDown(int nodeIndex)
  {
    int     firstChildIndex = nodeIndex * 2 + 1;
    int     lastChildIndex = nodeIndex * 2 + 2;
    
    // A missing child reads as INFINITY, so it never beats an existing parent and never becomes
    // the swap target.
    int  	firstChildValue = firstChildIndex < this.size ? this.nodes[firstChildIndex].weight : INFINITY;
    int  	lastChildValue = lastChildIndex < this.size ? this.nodes[lastChildIndex].weight : INFINITY;

    int		swapIndex = nodeIndex;
    
    if (firstChildValue < this.nodes[nodeIndex].weight)
      swapIndex = firstChildIndex;
    // This compares against the smaller of the parent and the first child, so the swap always
    // picks the smallest of the three.
    if (lastChildValue < this.nodes[swapIndex].weight)
      swapIndex = lastChildIndex;
    
    if (swapIndex != nodeIndex)
    { // swap values here
      HeapNode temp = nodes[nodeIndex];
      nodes[nodeIndex] = nodes[swapIndex];
      nodes[swapIndex] = temp;
      
      siftDown(swapIndex);
    }
  }

  /**
   * @param positiveNumbers the weights; zero entries are skipped and the
   * index of each other entry is stored with its node.
   * @param heapSize the capacity of the heap
   */
  public MinHeap(short[] positiveNumbers, int heapSize) throws CoreException
  {
    this.nodes = new HeapNode[heapSize];
    this.size = 0;
    
    for (int i=0; i<positiveNumbers.length; i++)
    {
      if (positiveNumbers[i] == 0)
      {
        continue; // value of zero means the node is not in use yet.
      }
      
      this.nodes[this.size++] = new HeapNode(positiveNumbers[i], i);
    }
    
    // Fewer than two nonzero weights is rejected.
    if (this.size < 2)
    {
      throw new CoreException(132, "Trivial heap exception.");
    }
    
    // Heapify starts at the last parent and works up to the root. For size 7 it sifts indexes 2,
    // 1, 0.
    for (int i=this.size/2 - 1; i>=0; --i)
    {
      // build the heap bottom-up
      siftDown(i);
    }
  }

  /**
   * extractMin() - remove top element from heap and re-sort the rest
   */
  public HeapNode extractMin() throws CoreException
  {
    if (this.size < 1)
    {
      throw new CoreException(199, "extract attempted of empty heap");
    }
    HeapNode min = this.nodes[0];
    // The last node fills the root before size shrinks, and siftDown then restores the order.
    this.nodes[0] = this.nodes[this.size - 1];

    --this.size;

    siftDown(0);

    return min;
  }

  /**
   * insert a new node
   */
  public void insert(HeapNode xsl) throws CoreException
  {
    if (size == nodes.length)
    {
      throw new CoreException(199, "heap too large");
    }

    size++;
    int       index = size - 1;

    // Parents heavier than xsl are shifted down one level at a time, and xsl is written only once,
    // at its final slot. Equal weights stop the climb.
    while (index > 0 && nodes[(index - 1) / 2].weight > xsl.weight)
    {
      nodes[index] = nodes[(index - 1) / 2];
      index = (index - 1) / 2;
    }

    nodes[index] = xsl;
  }

}

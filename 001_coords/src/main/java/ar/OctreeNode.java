package ar;

/* A node with eight octants; a null child is an empty octant. */
public abstract class OctreeNode
{
	protected OctreeNode[] children = new OctreeNode[8];

	public boolean isLeaf()
	{
		for (OctreeNode n : children)
			if (n != null)
				return false;
		return true;
	}

	public void clearChildren()
	{
		for (int i = 0; i < children.length; i++)
			children[i] = null;
	}

	/* Prints this node */
	public abstract void dump(String prefix);

	/* Prints this node and its subtree */
	public abstract void dumpAll(String prefix);
}

package ar;

import coords.Coords;

import edu.unh.sdb.datasource.DataBlock;
import edu.unh.sdb.datasource.DataSource;
import edu.unh.sdb.datasource.ISBounds;
import edu.unh.sdb.datasource.IndexSpaceID;

import java.util.List;

/**
 * Sparse octree over index-space bounds. A node may hold a block at some resolution with an error
 * value, and a null child marks an empty octant.
 */
public class ARNode extends OctreeNode
{
	/* The resolution offset between the data and the error. */
	protected int resOffset;
	
	/* The Coords object */
	protected Coords coords;
	
	/* The bounds of this node */
	protected ISBounds bounds;

	/* The data associated with this node */
	protected ARNodeBlock block;

	/* The lowest resolution found among the leaves of this subtree,
	   set by the condense routines. */
	protected int minResolution;

	/* The highest resolution found among the leaves of this subtree,
	   set by the condense routines. */
	protected int maxResolution;

	private final static int maxSubsToRaise = 3;
	
	private final static int maxSubsToLower = 1;
	
	/* Empty constructor. */
	public ARNode()
	{
		bounds = null;
		block = null;
	}
	
	/* Constructor that sets the bounds. */
	protected ARNode(ISBounds b)
	{
		bounds = b.copy();
		block = null;
		minResolution = 0;
		maxResolution = 0;
	}

	/* Copy constructor */
	protected ARNode(ARNode n)
	{
		// Children are copied deeply, but the resolution range is reset to 0 and must be
		// recomputed by a condense routine.
		for (int i = 0; i < children.length; i++)
			if (n.children[i] != null)
				children[i] = new ARNode((ARNode) n.children[i]);

		bounds = n.bounds.copy();
		block = n.block.copy();
		minResolution = 0;
		maxResolution = 0;
		resOffset = n.resOffset;
		coords = n.coords;
	}

	/* returns a copy of this subtree */
	public ARNode copy()
	{
		return new ARNode(this);
	}
	
	/* Returns the bounds of this node */
	public ISBounds getBounds()
	{
		return bounds;
	}
	
	/* Sets the bounds of this node */
	public void setBounds(ISBounds b)
	{
		bounds = b.copy();
	}
	
	/* Returns the ARNodeBlock containing the data */
	public ARNodeBlock getBlock()
	{
		return block;
	}
	
	/* Sets the ARNodeBlock that contains the node's data */
	public void setBlock(ARNodeBlock block)
	{
		this.block = block;
	}

	private int findMinResolution()
	{
		if (isLeaf())
			return block.getResolution();

		int min = block.getResolution();
		for (ARNode n : (ARNode[]) children)
		{
			int tmp = n.findMinResolution();
			if (tmp > min)
				min = tmp;
		}

		return min;
	}

	public void dump()
	{
		dump("");
	}
	
	/* Prints the current node */
	@Override
	public void dump(String prefix)
	{
		System.err.println(prefix + "AR Node");
		System.err.println(prefix + "Bounds: " + bounds.toString());

		if (block != null)
			block.dump(prefix);
		else
			System.err.println(prefix + "(no data)");
	}
	
	/* Prints the entire tree */
	@Override
	public void dumpAll(String prefix)
	{
		int childCount = 0;
		
		dump(prefix);
		
		System.err.println(prefix + "Children:");
		
		for (OctreeNode n : children)
		{
			if (n != null)
			{
				n.dumpAll(prefix + "  ");
				childCount++;
			}
		}
		
		/* Use childCount because this is a sparse tree. */
		if (childCount == 0)
			System.err.println(prefix + "  (none)");
	}
	
	/* Splits the octree so the lowest resolution of data goes in the
	   deepest leaves. */
	public void split(int res)
	{
		// Smallest split step in base coordinates. For res 1 and resOffset 0 it is 2 * 2^1 = 4.
		int minBlockDimSize = 2 * pow(2, res + resOffset);
		
		// At res 0 only one child is made, with this node's own bounds. The condense routines rely
		// on this when they raise child 0.
		if (res == 0)
		{
			/* Leaf level: a single child covering the whole node. */
			children[0] = new ARNode(this.bounds);
			return;
		}
			
		IndexSpaceID low = this.bounds.copyLower();
		IndexSpaceID up = this.bounds.copyUpper();
		
		for (int i = 0; i < children.length; i++)
			children[i] = new ARNode(this.bounds);
		
		for (int i = 0; i < 3; i++)
		{
			int size = up.getCoord(i) - low.getCoord(i);
			// XXX: Replace if statement by just floor
			// and handle size % dim size stuff below.
			int diff = size / minBlockDimSize / 2 * minBlockDimSize;
			// An extent under two steps cannot be halved on the grid. The cut then lands one step
			// in, or at the far end, which leaves the upper half empty.
			if (diff == 0)
			{
				if (size > minBlockDimSize)
					diff = minBlockDimSize;
				else
					diff = size;
			}
			
			for (int j = 0; j < children.length; j++)
			{
				// Bit i of the child index selects the upper half along axis i, so child 0 is the
				// lowest corner and child 7 the highest.
				if ((j & pow(2, i)) != 0)
					((ARNode) children[j]).getBounds().setLower(i,
						low.getCoord(i) + diff);
				
				// With eight children, 7 - j has bit i set exactly when j does not, so this trims
				// the lower-half children.
				if (((children.length - j - 1) & pow(2, i)) != 0)
					((ARNode) children[j]).getBounds().setUpper(i,
						low.getCoord(i) + diff);
			}
		}
		
		// Drop children whose cut left no extent on some axis; every later loop skips nulls.
		for (int i = 0; i < children.length; i++)
		{
			if (children[i] != null)
			{
				ARNode n = (ARNode)children[i];
				ISBounds b = n.getBounds();
				for (int d = 0; d < b.dim(); d++)
					if (b.getLower(d) >= b.getUpper(d))
					{
						children[i] = null; // Sparse tree
						break;
					}
			}
		}
	}
	
	/* builds the tree that allows selectable tolerance */
	public void buildTree(int res, DataSource[] data, DataSource[] error, int offset, Coords cds)
	{
		ARFloatError e;
		DataBlock d;
		float maxErrorValue;

		resOffset = offset;
		coords = cds;

		if (res == 0)
		{
			// Set up leafs... 
			ISBounds b = coords.baseToLowRes(res, bounds);
			// Leaves at resolution 0 carry zero error.
			e = new ARFloatError(0.0F);
			this.block = new ARNodeBlock(res, e, b);
			return;
		}
		
		// Error level res is checked first. A node with no error coverage there is rebuilt one
		// level finer.
		ISBounds errorRegion = base2err(this.bounds, res);

		if (!errorRegion.intersects(error[res].getBounds()))
		{
			// Jump back to propper level
			buildTree(res - 1, data, error, this.resOffset, this.coords);
			return;
		}
		
		errorRegion.intersectWith(error[res].getBounds());
		
		if (errorRegion.volume() > 0)
		{	
			// Compute 'e'
			try {
				d = error[res].subblock(errorRegion);
				float[] vals = d.getFloats();
				// Only a single error cell gives a usable value. A larger region gets
				// Float.MAX_VALUE, the largest possible error.
				if (vals.length == 1) {
					maxErrorValue = vals[0];
				} else {
					maxErrorValue = Float.MAX_VALUE;
				}
			} catch (Exception ev) {
				maxErrorValue = -1;
				System.err.println(errorRegion.toString() + " " + errorRegion.volume());
				ev.printStackTrace();
				// Any failure to read error data ends the whole process.
				System.exit(1);
			}

			e = new ARFloatError(maxErrorValue);

			ISBounds b = coords.baseToLowRes(res, this.bounds);
			b.intersectWith(data[res].getBounds());

			this.block = new ARNodeBlock(res, e, b);
			
			// Step down a level when the error region is a single cell.
			if (errorRegion.getLower().equals(errorRegion.getUpper()))
				res--;
			
			// Children are split and built at res, which is one below the block's resolution when
			// the error region was a single cell.
			split(res);
			
			for (int i = 0; i < children.length; i++)
			{
				if (children[i] != null)
					((ARNode)children[i]).buildTree(res, data, error, this.resOffset, this.coords);
			}			
		}
		else
		{
			// Haven't reached a fork yet
			buildTree(res - 1, data, error, this.resOffset, this.coords);
			return;
		}
	}

	public ARNode subtree(ISBounds b)
	{
		// Writes both bounds to stderr on every call.
		System.err.print(bounds.toString() + " " + b.toString());
		
		// Returns null when the bounds do not overlap, and parents store that null as an empty
		// octant.
		if (bounds.intersection(b) != null)
		{
			// The copy takes the whole subtree, but each child slot is overwritten below by
			// clipping the original child.
			ARNode node = this.copy();
			node.bounds.intersectWith(b);

			/* Use subblock() on the data and its error */
			node.block = block.subBlock(coords.baseToLowRes(block.getResolution(), node.bounds));

			for (int i = 0; i < children.length; i++)
			{
				if (children[i] != null)
					node.children[i] = ((ARNode) children[i]).subtree(b);
			}

			return node;
		}
		else
		{
			return null;
		}
	}

	/* Branches immediately based on the error bound tolerance */
	public void traverse(ARError e, String prefix)
	{
		dump(prefix);

		// Descent stops at the first node whose block meets the tolerance. Nodes without a block
		// always descend.
		if (block != null && block.withinTolerance(e))
			return;

		for (int i = 0; i < children.length; i++)
		{
			if (children[i] != null)
				((ARNode) children[i]).traverse(e, prefix + "  ");
		}
	}

	public ARNode pruneCopy(ARError e)
	{
		ARNode res = copy();

		return res.prune(e);
	}

	/* Removes all the unused subtrees from this subtree but only
	   returns the new root node. Don't delete or delist the returned
	   subtree. */
	public ARNode prune(ARError e)
	{
		// Mutates this subtree in place; pruneCopy keeps the original. A node within tolerance
		// loses all its children and becomes a leaf.
		if (block != null && block.withinTolerance(e))
		{
			clearChildren();
			return this;
		}

		for (int i = 0; i < children.length; i++)
		{
			if (children[i] != null)
				children[i] = ((ARNode) children[i]).prune(e);
		}

		return this;
	}

	/* This raises and lowers blocks to minimize the subtree */
	public void condense()
	{
		int missing;
		int nonleafs;
		ARNode n;
		ARError err;
		ARNodeBlock lb;
		ARNodeBlock ub;
		ISBounds b;

		// Leaves must have a block, since their resolution seeds the range for every ancestor.
		if (isLeaf())
		{
			minResolution = block.getResolution();
			maxResolution = minResolution;
		}
		else
		{
			minResolution = Integer.MAX_VALUE;
			maxResolution = Integer.MIN_VALUE;
			missing = 0;
			nonleafs = 0;

			for (int i = 0; i < children.length; i++)
			{
				if (children[i] != null)
				{
					n = (ARNode) children[i];
					// Children are condensed first, so their resolution ranges are final before
					// being combined here.
					n.condense();
					
					if (n.minResolution < minResolution)
						minResolution = n.minResolution;
	
					if (n.maxResolution > maxResolution)
						maxResolution = n.maxResolution;

					if (!n.isLeaf())
						nonleafs++;
				}
				else
				{
					missing++;
				}
			}

			if (maxResolution == minResolution)
			{
				// Merge only when all eight octants exist and are leaves at one resolution. The
				// new block spans from child 0's lower corner to child 7's upper corner.
				if (missing == 0 && nonleafs == 0)
				{
					/* The below results in a single block. */
					err = ((ARNode) children[0]).getBlock().getError();
					for (int i = 0; i < children.length; i++)
					{
						n = (ARNode) children[i];
						if (err.withinTolerance(n.getBlock().getError()))
							err = n.getBlock().getError();
					}
				
					lb = ((ARNode) children[0]).getBlock();
					ub = ((ARNode) children[7]).getBlock();
					b = new ISBounds(lb.getBounds().getLower(),
						ub.getBounds().getUpper());

					setBlock(new ARNodeBlock(minResolution,
						err, b));
						
					clearChildren();
				}
				else if (children[0] != null)
				{
					/* Only children[0] can replace this node. */
					n = (ARNode) children[0];
					
					// A lone child 0 can stand in for this node only when it covers the same
					// bounds, as the single child made at res 0 does.
					if (n.getBounds().equals(bounds))
					{
						/* Only need to raise one block (child 0). */
						setBlock(n.getBlock());
						clearChildren();
					}
				}
			}
		}
	}

	/* This raises and lowers blocks to minimize the subtree */
	public void condenseRaise()
	{
		int missing;
		int nonleafs;
		ARNode n;
		ARError err;
		ARNodeBlock lb;
		ARNodeBlock ub;
		ISBounds b;
		int[] counts;

		if (isLeaf())
		{
			minResolution = block.getResolution();
			maxResolution = minResolution;
		}
		else
		{
			minResolution = Integer.MAX_VALUE;
			maxResolution = Integer.MIN_VALUE;
			missing = 0;
			nonleafs = 0;
			// Indexed by resolution, so leaf resolutions must stay below 10.
			counts = new int[10];

			for (int i = 0; i < children.length; i++)
			{
				if (children[i] != null)
				{
					n = (ARNode) children[i];
					n.condenseRaise();
					
					if (n.minResolution < minResolution)
						minResolution = n.minResolution;
	
					if (n.maxResolution > maxResolution)
						maxResolution = n.maxResolution;

					if (!n.isLeaf())
						nonleafs++;
					else
						counts[n.maxResolution]++;
				}
				else
				{
					missing++;
				}
			}

			if (maxResolution == minResolution)
			{
				if (missing == 0 && nonleafs == 0)
				{
					/* The below results in a single block. */
					err = ((ARNode) children[0]).getBlock().getError();
					for (int i = 0; i < children.length; i++)
					{
						n = (ARNode) children[i];
						if (err.withinTolerance(n.getBlock().getError()))
							err = n.getBlock().getError();
					}
				
					lb = ((ARNode) children[0]).getBlock();
					ub = ((ARNode) children[7]).getBlock();
					b = new ISBounds(lb.getBounds().getLower(),
						ub.getBounds().getUpper());

					setBlock(new ARNodeBlock(minResolution,
						err, b));
						
					clearChildren();
				}
				else if (children[0] != null)
				{
					/* Only children[0] can replace this node. */
					n = (ARNode) children[0];
					
					if (n.getBounds().equals(bounds))
					{
						/* Only need to raise one block (child 0). */
						setBlock(n.getBlock());
						clearChildren();
					}
				}
			}
			else
			{
				/* Merge when at least 5 leaves are at the lowest
				   resolution. */
				if (missing == 0 && nonleafs == 0 &&
					counts[minResolution] >= 5)
				{
					/* The below results in a single block. */
					err = ((ARNode) children[0]).getBlock().getError();
					// Only children at the lowest resolution take part in choosing the merged
					// error. The merged block also takes that lowest resolution.
					for (int i = 0; i < children.length; i++)
					{
						n = (ARNode) children[i];
						if (n.minResolution == minResolution &&
							err.withinTolerance(n.getBlock().getError()))
							err = n.getBlock().getError();
					}
				
					b = coords.baseToLowRes(minResolution, bounds);

					setBlock(new ARNodeBlock(minResolution,
						err, b));
						
					clearChildren();
				}
			}
		}
	}

	/* Basically, same behavior as condense() but lowers
	   homogeniously small blocks. */
	public void condenseLower()
	{
		int missing;
		int nonleafs;
		ARNode n;
		ARError err;
		ARNodeBlock lb;
		ARNodeBlock ub;
		ISBounds b;
		int[] counts;

		if (isLeaf())
		{
			minResolution = block.getResolution();
			maxResolution = minResolution;
		}
		else
		{
			minResolution = Integer.MAX_VALUE;
			maxResolution = Integer.MIN_VALUE;
			missing = 0;
			nonleafs = 0;
			counts = new int[10];

			for (int i = 0; i < children.length; i++)
			{
				if (children[i] != null)
				{
					n = (ARNode) children[i];
					n.condenseLower();
					
					if (n.minResolution < minResolution)
						minResolution = n.minResolution;
	
					if (n.maxResolution > maxResolution)
						maxResolution = n.maxResolution;

					if (!n.isLeaf())
						nonleafs++;
					else
						counts[n.maxResolution]++;
				}
				else
				{
					missing++;
				}
			}

			if (maxResolution == minResolution)
			{
				if (missing == 0 && nonleafs == 0)
				{
					/* The below results in a single block. */
					err = ((ARNode) children[0]).getBlock().getError();
					for (int i = 0; i < children.length; i++)
					{
						n = (ARNode) children[i];
						if (err.withinTolerance(n.getBlock().getError()))
							err = n.getBlock().getError();
					}
				
					lb = ((ARNode) children[0]).getBlock();
					ub = ((ARNode) children[7]).getBlock();
					b = new ISBounds(lb.getBounds().getLower(),
						ub.getBounds().getUpper());

					setBlock(new ARNodeBlock(minResolution,
						err, b));
						
					clearChildren();
				}
				else if (children[0] != null)
				{
					/* Only children[0] can replace this node. */
					n = (ARNode) children[0];
					
					if (n.getBounds().equals(bounds))
					{
						/* Only need to raise one block (child 0). */
						setBlock(n.getBlock());
						clearChildren();
					}
				}
			}
			else
			{
				// Since min and max differ, this holds only for exactly seven leaves at the top
				// resolution and one just below it. The merged block takes the lower resolution.
				if (missing == 0 && nonleafs == 0 &&
					counts[maxResolution] >= 7 &&
					counts[maxResolution - 1] == (8 - counts[maxResolution]))
				{
					/* The below results in a single block. */
					err = ((ARNode) children[0]).getBlock().getError();
					for (int i = 0; i < children.length; i++)
					{
						n = (ARNode) children[i];
						if (n.minResolution == minResolution &&
							err.withinTolerance(n.getBlock().getError()))
							err = n.getBlock().getError();
					}
				
					b = coords.baseToLowRes(minResolution, bounds);

					setBlock(new ARNodeBlock(minResolution,
						err, b));
						
					clearChildren();
				}
			}
		}
	}

	/* Puts all the blocks in the tree into l */
	public void getLeafBlocks(List<ARNodeBlock> l)
	{
		if (isLeaf())
		{
			l.add(block);
		}
		else
		{
			for (int i = 0; i < children.length; i++)
			{
				if (children[i] != null)
					((ARNode) children[i]).getLeafBlocks(l);
			}
		}
	}

	/* Puts the blocks within tolerance e into l */
	public void getLeafBlocks(List<ARNodeBlock> l, ARError e)
	{
		// Collects the shallowest blocks that meet the tolerance. A leaf that fails it adds
		// nothing.
		if (block != null && block.withinTolerance(e))
		{
			l.add(block);
		}
		else
		{
			for (int i = 0; i < children.length; i++)
			{
				if (children[i] != null)
					((ARNode) children[i]).getLeafBlocks(l, e);
			}
		}
	}
	
	/* Converts from base to error coordinates */
	private ISBounds base2err(ISBounds b, int n)
	{
		// The upper bound is exclusive going in and inclusive coming out. For [0, 16) at n 1 and
		// resOffset 0, the divisor is 4 and the result is 0..3.
		ISBounds ret = b.copy();

		for (int d = 0; d < 3; d++)
		{
			ret.setLower(d, b.getLower(d) / pow(2, n + 1 + this.resOffset));
			ret.setUpper(d, (b.getUpper(d) - 1) / pow(2, n + 1 + this.resOffset));
		}
		
		return ret;
	}
	
	/* Raises to a power */
	private int pow(int n, int e)
	{
		// Integer power with no overflow check. An exponent of zero or less gives 1.
		int result = 1;

		for (int i = 0; i < e; i++)
			result *= n;

		return result;
	}
}

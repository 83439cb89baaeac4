/*
 * Forms an octree over an integer index region, where each node may hold an ARNodeBlock giving its
 * resolution, its error and its low-resolution bounds. buildTree fills the tree from the top down.
 * At each level it takes the largest error value under the node, records a block, splits the node
 * and recurses into the children. It drops one resolution only when the node's error region has
 * shrunk to a single cell, and stops at resolution 0. buildTree sets resOffset and coords on every
 * node it visits; split and base2err read them. prune, condense and the getLeafBlocks methods then
 * cut the tree back by tolerance, merge uniform children and collect the remaining leaf blocks.
 */
package ar;

import coords.Coords;

import edu.unh.sdb.datasource.DataBlock;
import edu.unh.sdb.datasource.DataSource;
import edu.unh.sdb.datasource.ISBounds;
import edu.unh.sdb.datasource.IndexSpaceID;

import java.util.List;

public class ARNode extends OctreeNode
{
	/**
	 * Added to the resolution in the powers of two used by split and base2err.
	 */
	protected int resOffset;
	protected Coords coords;
	protected ISBounds bounds;
	protected ARNodeBlock block;
	protected int minResolution;
	protected int maxResolution;

	public ARNode()
	{
		bounds = null;
		block = null;
	}

	protected ARNode(ISBounds region)
	{
		bounds = region.copy();
		block = null;
		minResolution = 0;
		maxResolution = 0;
	}

	/**
	 * Copies the whole subtree recursively. Each copied node must have a block, since block.copy()
	 * is called without a check. coords is not copied, and the resolution range starts again at 0
	 * until condense runs.
	 */
	protected ARNode(ARNode n)
	{
		for (int i = 0; i < children.length; i++)
			if (n.children[i] != null)
				children[i] = new ARNode((ARNode) n.children[i]);
		bounds = n.bounds.copy();
		block = n.block.copy();
		minResolution = 0;
		maxResolution = 0;
		resOffset = n.resOffset;
	}

	public ARNode copy()
	{
		return new ARNode(this);
	}

	public ISBounds getBounds()
	{
		return bounds;
	}

	public void setBounds(ISBounds bounds)
	{
		this.bounds = bounds.copy();
	}

	public ARNodeBlock getBlock()
	{
		return block;
	}

	public void setBlock(ARNodeBlock block)
	{
		this.block = block;
	}

	/**
	 * Keeps the larger value at each step, so it returns the greatest block resolution in this
	 * subtree. It needs a block on every node it visits.
	 */
	private int findMinResolution()
	{
		if (isLeaf())
			return block.getResolution();

		int min = block.getResolution();
		for (ARNode n: (ARNode[]) children) {
			int tmp = n.findMinResolution();
			if (tmp > min) min = tmp;
		}
		return min;
	}

	public void dump()
	{
		dump("");
	}

	@Override
	public void dump(String prefix)
	{
		System.err.println(prefix + "AR Node");
		System.err.println(prefix + "Bounds: " + bounds.toString());
		if (block != null) {
			block.dump(prefix);
		} else {
			System.err.println(prefix + "(no data)");
		}
	}

	@Override
	public void dumpAll(String prefix)
	{
		int childCount = 0;

		dump(prefix);
		System.err.println(prefix + "Children:");
		// Counts only the children that are present, so a node whose children are all null prints
		// "(none)".
		for (OctreeNode n: children) {
			if (n != null) {
				n.dumpAll(prefix + "  ");
				childCount++;
			}
		}
		if (childCount == 0) {
			System.err.println(prefix + "  (none)");
		}
	}


	/**
	 * Cuts the node in each of the three dimensions at a multiple of minBlockDimSize. Child j
	 * takes the upper part of dimension i when bit i of j is set, and the lower part otherwise.
	 * Children with an empty extent in any dimension are dropped.
	 */
	public void split(int res)
	{
		// With res 1 and resOffset 2 this is 2 * 2^3 = 16.
		int minBlockDimSize = 2 * pow(2, res + resOffset);

		// At resolution 0 there is no cut: child 0 gets a copy of this node's bounds and is the
		// only child written.
		if (res == 0) {
			children[0] = new ARNode(bounds);
			return;
		}

		IndexSpaceID low = bounds.copyLower();
		IndexSpaceID up = bounds.copyUpper();

		/* Initialize uninitialized children */
		for (int i = 0; i < children.length; i++)
			children[i] = new ARNode(bounds);

		/* Here COUNT all of the BLOCKS in each dim */
		for (int i = 0; i < 3; i++) {
			/* Size of the dimension */
			int size = up.getCoord(i) - low.getCoord(i);
			/* How much goes to each
			   child node in the this dim */
			int diff = (size / minBlockDimSize) / 2 * minBlockDimSize;
			/* Means only 2 blocks,
			   just schlep the whole thing */
			if (diff == 0) {
				// Example with a block size of 16. A size of 100 gives diff (100/16)/2*16 = 48. A
				// size of 20 gives 0 from the formula, then 16. A size of 10 gives diff 10, which
				// leaves the upper child with lower equal to upper, so the check below removes it.
				if (size > minBlockDimSize)
					diff = minBlockDimSize;
				else
					diff = size;
			}
			// The lower child's upper and the upper child's lower are both set to low + diff, so
			// the two halves share that boundary value.
			for (int j = 0; j < children.length; j++) {
				/* Set the lower in the node based on
				 * the bit in the ind child count
				 */
				if ((j & pow(2, i)) != 0)
					((ARNode)children[j]).getBounds().setLower(i,
							low.getCoord(i) + diff);
				/* Set the upper based on the bit in the
				 * inverse index count
				 */
				if (((children.length - j - 1  & pow(2, i)) != 0)) {
					((ARNode)children[j]).getBounds().setUpper(i,
							low.getCoord(i) + diff);
				}
			}
		}

		/* Remove children with invalid bounds */
		for (int i = 0; i < children.length; i++) {
			if (children[i] == null) continue;
			ARNode n = (ARNode) children[i];
			ISBounds b = n.getBounds();
			for (int d = 0; d < b.dim(); d++) {
				// A lower bound at or past the upper bound in any dimension means the child has no
				// extent, so it is removed.
				if (b.getLower(d) >= b.getUpper(d)) {
					children[i] = null;
					break;
				}
			}
		}
	}

	/**
	 * Resolution 0 always makes a leaf with zero error. Otherwise the node's region is mapped into
	 * the error grid of level res. Regions outside that grid, or with no volume in it, are retried
	 * on this same node at res - 1, without any split.
	 */
	public void buildTree(int res, DataSource[] data, DataSource[] error, int offset, Coords coordinates)
	{
		/* Store offset */
		resOffset = offset;
		coords = coordinates;

		/* This means this node is a leaf */
		if (res == 0) {
			ISBounds b = coords.baseToLowRes(res, bounds);
			ARFloatError e = new ARFloatError(0.0F);
			block = new ARNodeBlock(res, e, b);
			return;
		}

		/* Convert to low resolution region */
		ISBounds errorRegion = base2err(bounds, res);

		/* Region outside of data domain */
		if (!errorRegion.intersects(error[res].getBounds())) {
			// The same node is rebuilt one level lower, so it gets no block at level res.
			buildTree(res-1, data, error, resOffset, coords);
		} else {
			errorRegion.intersectWith(error[res].getBounds());

			/* Tricky tricky... if the error sub-block has no
			 * volume, its technically inside a different data
			 * block
			 */
			if (errorRegion.volume() <= 0) {
				buildTree(res-1, data, error, resOffset, coords);
			} else {

				// Takes the largest value in the error subblock, starting from its first value.
				// Any failure while reading it prints the region and ends the program.
				float maxErrorValue = -1;
				try {
					DataBlock d = error[res].subblock(errorRegion);
					float vals[] = d.getFloats();
					maxErrorValue = vals[0];
					for (int i = 0; i < vals.length; i++) {
						if (maxErrorValue < vals[i])
							maxErrorValue = vals[i];
					}
				} catch (Exception e) {
					System.err.println(errorRegion.toString() + " " + errorRegion.volume());
					e.printStackTrace();
					System.exit(1);
				}

				ARFloatError e = new ARFloatError(maxErrorValue);
				ISBounds b = coords.baseToLowRes(res, bounds);
				// The block's bounds are the node's region at level res, clipped to that level's
				// data domain.
				b.intersectWith(data[res].getBounds());

				block = new ARNodeBlock(res, e, b);

				/* Special case */
				if (errorRegion.getLower().equals(errorRegion.getUpper()))
					res--;

				// Children are built at the same res as this node, so a node keeps splitting at
				// one level until its error region is a single cell. The special case above then
				// lowers res first. For example, with res 1 and resOffset 2, a node spanning 16 to
				// 32 maps to error cell 1 alone, so split(0) makes a single child that becomes a
				// resolution 0 leaf.
				split(res);
				/* Call each childs build tree function */
				for (int i = 0; i < children.length; i++)
					if (children[i] == null) continue;
					else ((ARNode)children[i]).buildTree(res, data, error, resOffset, coords);
			}
		}
	}


	/**
	 * Deep-copies this node and clips the copy's bounds and block to b. Each child is replaced by
	 * its own clipped subtree, or by null when it misses b. Each visit prints a MISS or INTERSECT
	 * trace to standard error. The block is cut using this node's coords, because the copy has
	 * none.
	 */
	public ARNode subtree(ISBounds b)
	{
		System.err.print(bounds.toString() + " " + b.toString());
		if (bounds.intersection(b) == null) {
			System.err.println(" MISS!");
			return null;
		}
		System.err.println(" INTERSECT!");
		ARNode node = copy();
		node.bounds.intersectWith(b);
		node.block = block.subBlock(coords.baseToLowRes(block.getResolution(),
						node.bounds));
		for (int i = 0; i < children.length; i++)
			if (children[i] != null)
				node.children[i] = ((ARNode)children[i]).subtree(b);
		return node;

	}

	/**
	 * Prints nodes depth first, and stops going down at the first node whose block is within
	 * tolerance. Nodes without a block are always descended.
	 */
	public void traverse(ARError e, String prefix)
	{
		dump(prefix);
		/* Leaf, return */
		if (block != null && block.withinTolerance(e))
			return;

		for (int i = 0; i < children.length; i++) {
			if (children[i] != null)
				((ARNode)children[i]).traverse(e, prefix + "  ");
		}
	}

	/**
	 * Prunes a deep copy, leaving this tree unchanged.
	 */
	public ARNode pruneCopy(ARError e)
	{
		ARNode res = copy();
		return res.prune(e);
	}

	/**
	 * A node within tolerance loses all its children and becomes a leaf. Returning this lets the
	 * parent store the result back into its child slot.
	 */
	public ARNode prune(ARError e)
	{
		if (block != null && block.withinTolerance(e)) {
			clearChildren();
		} else {
			for (int i = 0; i < children.length; i++) {
				if (children[i] != null)
					children[i] =  ((ARNode)children[i]).prune(e);
			}
		}
		return this;
	}

	/**
	 * Works bottom up, so children are condensed before this node and their resolution ranges are
	 * known.
	 */
	public void condense()
	{
		if (isLeaf()) {
			minResolution = block.getResolution();
			maxResolution = minResolution;
			return;
		}

		minResolution = Integer.MAX_VALUE;
		maxResolution = Integer.MIN_VALUE;

		int missing = 0;
		int nonleafs = 0;
		for (int i = 0; i < children.length; i++) {
			if (children[i] == null) {
				missing++;
				continue;
			}
			ARNode n = (ARNode) children[i];
			n.condense();
			if (n.minResolution < minResolution)
				minResolution = n.minResolution;
			if (n.maxResolution > maxResolution)
				maxResolution = n.maxResolution;

			if (!n.isLeaf()) {
				nonleafs++;
			}
		}

		// All children at the same resolution?
		if (maxResolution == minResolution) {
			// No missing children?
			if (missing == 0 && nonleafs == 0) {
				// Merging needs all eight children present, all leaves, all at one resolution. The
				// merged error starts as child 0's, and is replaced by each child's error for
				// which err.withinTolerance returns true.
				ARError err = ((ARNode)children[0]).getBlock().getError();
				for (int i=0; i<children.length; i++) {
					ARNode n = (ARNode) children[i];
					if (err.withinTolerance(n.getBlock().getError())) {
						err = n.getBlock().getError();
					}
				}
				// Child 0 holds the lower part in every dimension and child 7 the upper part, so
				// together they give the merged block's corners.
				ARNodeBlock lb = ((ARNode)children[0]).getBlock();
				ARNodeBlock ub = ((ARNode)children[7]).getBlock();
				ISBounds b = new ISBounds(lb.getBounds().getLower(),
							  ub.getBounds().getUpper());
				setBlock(new ARNodeBlock(minResolution,
						err, b));
				clearChildren();
			} else if (children[0] != null) {
				// Single child covering this node's whole bounds
				ARNode n = (ARNode) children[0];
				// This matches the lone child that split makes at resolution 0. The node takes
				// over that child's block and becomes a leaf.
				if (n.getBounds().equals(bounds)) {
					setBlock(n.getBlock());
					clearChildren();
				}
			}
		}
	}

	/**
	 * Adds leaf blocks depth first in child index order, which fixes the numbering used by
	 * dumpBlocks.
	 */
	public void getLeafBlocks(List<ARNodeBlock> l)
	{
		if (isLeaf()) {
			l.add(block);
		} else {
			for (int i = 0; i < children.length; i++) {
				if (children[i] != null)
					((ARNode)children[i]).getLeafBlocks(l);
			}
		}
	}


	/**
	 * Stops at the first node within tolerance, as prune would, but collects blocks without
	 * changing the tree.
	 */
	public void getLeafBlocks(List<ARNodeBlock> l, ARError e)
	{
		if (block != null && block.withinTolerance(e)) {
			l.add(block);
		} else {
			for (int i = 0; i < children.length; i++) {
				if (children[i] != null)
					((ARNode)children[i]).getLeafBlocks(l, e);
			}
		}
	}

	/**
	 * Maps base indices into the error grid of level n by dividing by 2^(n + 1 + resOffset). The
	 * upper bound is reduced by one before dividing. With n 1 and resOffset 2 the divisor is 16,
	 * so bounds 0 to 32 become cells 0 to 1.
	 */
	private ISBounds base2err(ISBounds b, int n)
	{
		ISBounds ret = b.copy();
		for (int d = 0; d < 3; d++) {
			ret.setLower(d, b.getLower(d) / pow(2, n + 1 + resOffset));
			ret.setUpper(d, (b.getUpper(d) - 1) / pow(2, n + 1 + resOffset));
		}
		return ret;
	}

	/**
	 * Integer power by repeated multiplication; an exponent of 0 returns 1.
	 */
	private int pow(int n, int e)
	{
		int result = 1;

		for (int i = 0; i < e; i++)
			result *= n;
		return result;
	}


}

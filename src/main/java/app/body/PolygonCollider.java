/*
 * Detects and resolves contact between two convex point lists, each placed by a position and
 * rotation and moving by a sweep vector. computeContact runs a separating-axis test in B's local
 * frame, returning null on any gap and otherwise a Collision whose normal points from B to A.
 * clipContact then takes that Collision and reduces the facing features of both shapes to at most
 * two contact point pairs. Both share static scratch arrays and the projMin/projMax pair, which is
 * why they are synchronized. sweepClip stands apart, clipping a segment against one shape using
 * only local variables.
 */
package app.body;

import app.geometry.Mathf;
import app.geometry.Matrix;
import app.geometry.Vector;

public final class PolygonCollider {

	/**
	 * Scratch axes for computeContact; it needs one sweep axis, plus one per edge of each shape,
	 * plus up to two segment axes, and all of them must fit in this array.
	 */
	private static final Vector[] workPoints = new Vector[4096];
	/**
	 * Per-axis results of computeSeparation, index-matched with workPoints.
	 */
	private static final float[] distances;
	/**
	 * Per-vertex projections in findSupportPoints, so a single shape can have at most this many
	 * vertices.
	 */
	private static final float[] projections;
	private static final Vector[] simplexA;
	private static final Vector[] simplexB;
	private static final Matrix scratchRotation = new Matrix(0f);
	private static final Vector workVecA = new Vector();
	private static final Vector workVecB = new Vector();
	/**
	 * Output of projectPolygon, read right after each call in computeSeparation.
	 */
	private static float projMin;
	private static float projMax;

	static {
		for (int i = 0; i < workPoints.length; ++i) {
			workPoints[i] = new Vector();
		}
		simplexA = new Vector[4];
		distances = new float[workPoints.length];
		projections = new float[workPoints.length >> 1];
		simplexB = new Vector[simplexA.length];
	}

	public static synchronized Collision computeContact(Vector[] verticesA, Vector posA, Vector sweepVecA, Matrix rotationA,
														Vector[] verticesB, Vector posB, Vector sweepVecB,
														Matrix rotationB) {
		if (verticesA.length < 2 && verticesB.length < 2) {
			return null; // Invalid shapes
		}
		// Combined rotation used to carry axes between A's and B's local frames; it is static
		// scratch, so every call overwrites it.
		final Matrix rotation = scratchRotation;
		rotation.copyFrom(rotationA);
		rotation.multiply(rotationB);

		// A's position relative to B, rotated into B's local frame; all axes below are tested in
		// that frame.
		Vector relativeSweepPos = workVecA;
		relativeSweepPos.setXY(posA.x - posB.x, posA.y - posB.y);
		relativeSweepPos.transformTransposeInPlace(rotationB);

		Vector relativeSweepVecA = workVecB;
		relativeSweepVecA.setXY(sweepVecA.x - sweepVecB.x, sweepVecA.y - sweepVecB.y);
		relativeSweepVecA.transformTransposeInPlace(rotationB);
		int normalCount = 0;

		Vector[] normals = workPoints;
		float[] normalDistances = distances;

		// A sweep axis, perpendicular to the relative motion, is added only when the motion's
		// squared length exceeds 1e-5.
		final float sweepLengthSquared = relativeSweepVecA.dot(relativeSweepVecA);
		if (sweepLengthSquared > 0.00001f) { // Must be greater than 0 (epsilon ideally)
			Vector sweepNormal = normals[0];
			sweepNormal.x = -relativeSweepVecA.y;
			sweepNormal.y = relativeSweepVecA.x;

			normalDistances[0] =
					computeSeparation(verticesA, verticesB, sweepNormal, relativeSweepPos, relativeSweepVecA,
							rotation);
			// 1e8 is computeSeparation's marker for an axis that keeps the shapes apart for the
			// whole sweep, so one such axis ends the test.
			if (normalDistances[0] == 1e8f) {
				return null; // There is a gap between them
			}
			normalCount = 1;
		}
		if (verticesA.length > 1) {
			// Walks edges as (previous, current) pairs, starting with the closing edge from the
			// last vertex to the first. Edge a->b gives the perpendicular (a.y - b.y, b.x - a.x);
			// for a=(0,0), b=(1,0) that is (0,1). A's normals are rotated into B's frame.
			int j = verticesA.length - 1, k = 0;
			do {
				Vector a = verticesA[j];
				Vector b = verticesA[k];
				float normalX = a.y - b.y;
				float normalY = b.x - a.x;

				Vector normal = normals[normalCount];
				normal.x = normalX;
				normal.y = normalY;
				normal.transformInPlace(rotation);
				normalDistances[normalCount] =
						computeSeparation(verticesA, verticesB, normal, relativeSweepPos, relativeSweepVecA,
								rotation);
				if (normalDistances[normalCount] == 1e8f) {
					return null; // There is a gap between them
				}
				++normalCount;
				j = k++;
			} while (k < verticesA.length);
		}
		if (verticesB.length > 1) {
			int j = verticesB.length - 1, k = 0;
			do {
				Vector a = verticesB[j];
				Vector b = verticesB[k];
				float normalX = a.y - b.y;
				float normalY = b.x - a.x;

				// B's edge normals skip the rotation because they are already in B's frame, the
				// frame computeSeparation expects.
				Vector normal = normals[normalCount];
				normal.x = normalX;
				normal.y = normalY;
				normalDistances[normalCount] =
						computeSeparation(verticesA, verticesB, normal, relativeSweepPos, relativeSweepVecA,
								rotation);
				if (normalDistances[normalCount] == 1e8f) {
					return null; // There is a gap between them
				}
				++normalCount;
				j = k++;
			} while (k < verticesB.length);
		}
		// A two-point shape's two edge normals are opposites, so its direction is added as an
		// extra axis to test its ends.
		if (verticesA.length == 2) {
			Vector normal = normals[normalCount];
			normal.x = verticesA[1].x - verticesA[0].x;
			normal.y = verticesA[1].y - verticesA[0].y;
			normal.transformInPlace(rotation);
			normalDistances[normalCount] =
					computeSeparation(verticesA, verticesB, normal, relativeSweepPos, relativeSweepVecA,
							rotation);
			if (normalDistances[normalCount] == 1e8f) {
				return null; // There is a gap between them
			}
			++normalCount;
		}
		if (verticesB.length == 2) {
			Vector normal = normals[normalCount];
			normal.x = verticesB[1].x - verticesB[0].x;
			normal.y = verticesB[1].y - verticesB[0].y;
			normalDistances[normalCount] =
					computeSeparation(verticesA, verticesB, normal, relativeSweepPos, relativeSweepVecA,
							rotation);
			if (normalDistances[normalCount] == 1e8f) {
				return null; // There is a gap between them
			}
			++normalCount;
		}
		// Pick the normal with the largest positive value
		float penetration = 0;
		int penetrationIndex = -1;
		// A positive value can only be a time of impact, since overlapping axes return zero or
		// less; the largest is the latest fraction at which the shapes overlap on every axis.
		for (int j = 0; j < normalCount; ++j) {
			if (normalDistances[j] > penetration) {
				penetration = normalDistances[j];
				penetrationIndex = j;
			}
		}
		// All axes overlap. Their separations are scaled by the unnormalized axis length, so each
		// is divided by it before the largest (the shallowest penetration) is picked: -2 on an
		// axis of length 2 becomes -1 and beats -3 on an axis of length 1. The index check makes
		// the first axis the starting pick even when negative.
		if (penetrationIndex == -1) {
			// None positive: normalize the values and pick the largest
			for (int j = 0; j < normalCount; ++j) {
				final Vector normal = normals[j];
				final float length = normal.normalize();
				normalDistances[j] /= length;
				if (normalDistances[j] > penetration || penetrationIndex == -1) {
					penetration = normalDistances[j];
					penetrationIndex = j;
				}
			}
		}
		final Vector collisionNormal = normals[penetrationIndex].normalized();
		final Collision collision = new Collision(collisionNormal, penetration);
		// The chosen axis goes from B's frame back to world space.
		collision.normal.transformInPlace(rotationB);

		// Orient the normal from B towards A
		Vector centroid1 = PolygonCollider.centroid(verticesA);
		// Centroids are vertex averages placed in world space; if the normal points away from A's
		// centroid as seen from B's, it is flipped.
		centroid1.transformInPlace(rotationA);
		centroid1.addInPlace(posA);
		Vector centroid2 = PolygonCollider.centroid(verticesB);
		centroid2.transformInPlace(rotationB);
		centroid2.addInPlace(posB);
		centroid1.subtractInPlace(centroid2);
		if (collision.normal.dot(centroid1) < 0f) {
			collision.normal.negate();
		}
		return collision;
	}

	/**
	 * Plain mean of the vertices, not the area centroid.
	 */
	private static Vector centroid(Vector[] vertices) {
		float x = 0;
		float y = 0;
		final int vertexCount = vertices.length;
		for (int i = 0; i < vertexCount; ++i) {
			final Vector v = vertices[i];
			x += v.x;
			y += v.y;
		}
		return new Vector(x / vertexCount, y / vertexCount);
	}

	/**
	 * The first vertex seeds both bounds, so the array must not be empty.
	 */
	private static void projectPolygon(Vector[] vertices, Vector normal) {
		projMin = projMax = vertices[0].dot(normal);
		for (int i = 1; i < vertices.length; ++i) {
			final float proj = vertices[i].dot(normal);
			if (proj < projMin) {
				projMin = proj;
			} else if (proj > projMax) {
				projMax = proj;
			}
		}
	}

	/**
	 * Projects both shapes onto the axis. Returns the (non-positive) separation
	 * when they already overlap on it, the time of impact in [0, 1] when the
	 * sweep brings them together, or 1e8 when they stay apart.
	 */
	private static float computeSeparation(Vector[] verticesA, Vector[] verticesB, Vector normal,
										   Vector relativeSweepPos, Vector relativeSweepVecA, Matrix rotation) {
		// Find separation along the normal between a and b shapes
		float time = 1e8f;
		// The axis is in B's frame. It is turned by the transpose of rotation to project A's local
		// vertices, then restored from the saved components to project B's.
		float normalX = normal.x;
		float normalY = normal.y;
		normal.transformTransposeInPlace(rotation);
		projectPolygon(verticesA, normal);
		float minA = projMin;
		float maxA = projMax;
		normal.x = normalX;
		normal.y = normalY;
		projectPolygon(verticesB, normal);
		float minB = projMin;
		float maxB = projMax;
		// Separation at the start of the sweep
		final float dot = relativeSweepPos.dot(normal);
		// sep1 > 0 means A's interval lies wholly beyond B's along the axis, sep2 > 0 wholly
		// before it. When both are zero or less the intervals overlap and the larger value is
		// minus the depth: A [0,2] against B [1,3] at dot 0 gives sep1 -3 and sep2 -1, so -1.
		float sep1 = (minA + dot) - maxB;
		float sep2 = minB - (maxA + dot);

		if (sep1 > 0 || sep2 > 0) {
			// Time of impact
			float normalVel = relativeSweepVecA.dot(normal);
			// The shapes are apart at the start, so only the relative sweep can close the gap, and
			// motion below 1e-7 along this axis cannot.
			final float velAbs = Math.abs(normalVel);
			if (velAbs < 1e-7f) {
				// Not moving along this axis
				return time;
			}
			float negSep1 = -sep1;
			// Fractions of the sweep at which the intervals touch
			float t1 = negSep1 / normalVel;
			float t2 = sep2 / normalVel;
			if (t1 > t2) {
				time = t2;
				t2 = t1;
				t1 = time;
			}
			// If t2 is still ahead, entry is t1 unless t1 has already passed, in which case t2. If
			// both lie behind, t2 is kept and the range check below rejects a negative value.
			if (t2 > 0) {
				time = t1;// take the minimum of both segments
				if (t1 <= 0) {
					time = t2; // maximum
				}
			} else {
				// Both entry and exit lie at or before the start of the sweep
				time = t2;
			}
			if (time < 0 || time > 1) {
				return 1e8f; // Outside the sweep interval

			}
		} else {
			time = Math.max(sep1, sep2);
		}
		return time; // Which ever one is relevant
	}

	// Closest point to testPoint on the segment from vertexA to vertexB
	private static Vector closestPointOnSegment(Vector testPoint, Vector vertexA, Vector vertexB) {
		float xp = testPoint.x, yp = testPoint.y, x1 = vertexA.x, y1 = vertexA.y, x2 = vertexB.x, y2 = vertexB.y;
		// t is testPoint's projection onto the segment as a fraction of its length, clamped so the
		// result stays between the endpoints.
		float t = ((x2 - x1) * (xp - x1) + (y2 - y1) * (yp - y1)) / ((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
		t = Mathf.clamp(t, 0, 1);
		return new Vector((x2 - x1) * t + x1, (y2 - y1) * t + y1);
	}

	/**
	 * Collects the vertices whose projection along (nx, ny) is within 0.1 of the minimum, which is
	 * the feature facing against that direction. Each is placed in world space and advanced along
	 * the sweep to the contact time; a time of zero or less leaves it at the start. Returns how
	 * many were written to outs.
	 */
	private static int findSupportPoints(float nx, float ny, float time, Vector[] vertices, Vector pos,
										 Vector sweepVec, Matrix rotation, Vector[] outs) {
		int count = 0;
		// Direction relative to the shape's rotation
		float dx = rotation.xx * nx + rotation.yx * ny;
		float dy = rotation.xy * nx + rotation.yy * ny;
		float[] projs = projections;
		float projMinimum = vertices[0].dotXY(dx, dy);
		projs[0] = projMinimum;
		for (int i = 1; i < vertices.length; ++i) {
			projs[i] = vertices[i].dotXY(dx, dy);
			if (projs[i] < projMinimum) {
				projMinimum = projs[i];
			}
		}
		// Tolerance for vertices close to the minimum
		final float aFuzzyThreshold = 0.1f;
		for (int i = 0; i < vertices.length; ++i) {
			if (projs[i] < projMinimum + aFuzzyThreshold) {
				Vector v = vertices[i].transformed(rotation); // Transform to world space
				v.addInPlace(pos);
				// Advance along the sweep by the given time
				if (time > 0) {
					v.x += sweepVec.x * time;
					v.y += sweepVec.y * time;
				}
				outs[count] = v;
				++count;
				// Only the first two qualifying vertices, in array order, are kept.
				if (count == 2) { // At most two support points
					return count;
				}
			}
		}
		return count;
	}

	/**
	 * Takes the Collision from computeContact for the same shapes. A's points are those least far
	 * along the normal and B's those farthest, so each side's feature faces the other. Writes
	 * matching pairs into manifoldsA and manifoldsB and returns 0, 1 or 2.
	 */
	public static synchronized int clipContact(Vector[] verticesA, Vector posA, Vector sweepVecA, Matrix rotationA,
											   Vector[] verticesB, Vector posB, Vector sweepVecB, Matrix rotationB,
											   Collision collision, Vector[] manifoldsA,
											   Vector[] manifoldsB) {
		final Vector normal = collision.normal;
		final float time = collision.time;
		int haveA = findSupportPoints(normal.x, normal.y, time, verticesA, posA, sweepVecA, rotationA, simplexA);
		int haveB =
				findSupportPoints(-normal.x, -normal.y, time, verticesB, posB, sweepVecB, rotationB, simplexB);
		if (haveA == 0 || haveB == 0) {
			return 0;
		}
		final Vector[] simplexA = PolygonCollider.simplexA;
		final Vector[] simplexB = PolygonCollider.simplexB;
		// A single support point on each side is one contact
		if (haveA == 1 && haveB == 1) {
			manifoldsA[0] = simplexA[0];
			manifoldsB[0] = simplexB[0];
			return 1;
		}
		// Project the support points onto the contact tangent, ordering each pair by projection
		float dir1 = -normal.y, dir2 = normal.x;
		// Points are ordered along the tangent (-ny, nx), so each side becomes an interval [low,
		// up]; disjoint intervals give no contact.
		float projA0 = simplexA[0].dotXY(dir1, dir2);
		float projB0 = simplexB[0].dotXY(dir1, dir2);
		float low1, up1;
		if (haveA == 2) {
			low1 = simplexA[1].dotXY(dir1, dir2);
			Vector swap;
			if (low1 < projA0) {
				swap = simplexA[0];
				simplexA[0] = simplexA[1];
				simplexA[1] = swap;
				up1 = projA0;
			} else {
				up1 = low1;
				low1 = projA0;
			}
		} else {
			up1 = projA0;
			low1 = projA0;
		}
		float low2, up2;
		if (haveB == 2) {
			up2 = simplexB[1].dotXY(dir1, dir2);
			Vector swap;
			if (up2 < projB0) {
				swap = simplexB[0];
				simplexB[0] = simplexB[1];
				simplexB[1] = swap;
				low2 = up2;
				up2 = projB0;
			} else {
				low2 = projB0;
			}
		} else {
			up2 = projB0;
			low2 = projB0;
		}
		if (low1 > up2 || low2 > up1) {
			return 0;
		}
		int count;
		// The first pair sits at the larger lower end. If A starts first, B's first point is
		// paired with its closest point on A's segment, otherwise the reverse. With one A point
		// the overlap test leaves only low1 >= low2, so simplexA[1] is read only when A gave two
		// points; likewise simplexB[1] in the else branch.
		if (!(low1 > low2) && (low1 != low2 || haveA == 2)) {
			manifoldsA[0] = closestPointOnSegment(simplexB[0], simplexA[0], simplexA[1]);
			manifoldsB[0] = simplexB[0];
			count = 1;
		} else {
			manifoldsA[0] = simplexA[0];
			manifoldsB[0] = closestPointOnSegment(simplexA[0], simplexB[0], simplexB[1]);
			count = 1;
		}
		// A second pair exists only when both sides span a range, and it sits at the smaller upper
		// end. With A at 0..4 and B at 1..6, the pairs lie at 1 and 4.
		if (up1 != low1 && up2 != low2) {
			if (up1 < up2) {
				manifoldsA[1] = simplexA[1];
				manifoldsB[1] = closestPointOnSegment(simplexA[1], simplexB[0], simplexB[1]);
				count = 2;
			} else {
				manifoldsA[1] = closestPointOnSegment(simplexB[1], simplexA[0], simplexA[1]);
				manifoldsB[1] = simplexB[1];
				count = 2;
			}
		}
		return count;
	}

	/**
	 * Clips the segment from 'from' to 'to' against one shape's edges in its local frame, keeping
	 * the entry fraction within [low, high]. Returns tLow when the clipped range stays non-empty
	 * and high when the segment misses, so high doubles as the no-hit value.
	 */
	public static float sweepClip(Vector[] vertices, Vector pos, Matrix rotation, Vector from,
								  Vector to, float low, float high) {
		if (vertices.length < 2) {
			return high;
		}
		float tLow = low;
		float tHigh = high;
		// Sweep start relative to the shape's position, and the sweep displacement
		float ox = from.x - pos.x;
		float oy = from.y - pos.y;
		// The displacement is end minus start.
		float px = to.x - from.x;
		float py = to.y - from.y;
		// Start offset and displacement expressed in the shape's frame, using the same rotation
		// terms as findSupportPoints.
		float dx = rotation.xx * ox + rotation.yx * oy;
		float dy = rotation.xy * ox + rotation.yy * oy;
		float ex = rotation.xx * px + rotation.yx * py;
		float ey = rotation.xy * px + rotation.yy * py;
		int previousVertex = vertices.length - 1;
		int currentVertex = 0;
		do {
			final Vector pv = vertices[previousVertex];
			final Vector v = vertices[currentVertex];
			float nx = +(v.y - pv.y);
			float ny = -(v.x - pv.x);
			// Each edge bounds t by numerator/denominator. The sign of denominator decides whether
			// crossing it raises the lower bound or lowers the upper one, and crossed bounds mean
			// a miss.
			float numerator = nx * (pv.x - dx) + ny * (pv.y - dy);
			float denominator = nx * ex + ny * ey;
			// The indices advance before the parallel case's continue, which jumps straight to the
			// loop test.
			previousVertex = currentVertex++;
			// Near-parallel edge: it sets no bound, and a negative numerator alone ends the test
			// with high.
			if (-1e-8f < denominator && denominator < 1e-8f) {
				if (numerator < 0) {
					return high;
				}
				continue;
			}
			numerator = numerator / denominator;
			if (denominator < 0) {
				if (numerator > tHigh) {
					return high;
				}
				if (numerator > tLow) {
					tLow = numerator;
				}
			} else {
				if (numerator < tLow) {
					return high;
				}
				if (numerator < tHigh) {
					tHigh = numerator;
				}
			}
		} while (currentVertex < vertices.length);
		return tLow;
	}
}

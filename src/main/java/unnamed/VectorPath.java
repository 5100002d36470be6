/*
 * Holds a named vector path as an array of PathSegments plus version and flag fields. setPathData
 * reuses the existing segment objects when ActivityContract.canMorph accepts the old and new data
 * as a pair, copying types and parameters into them in place. Otherwise it stores a deep copy. The
 * copy constructor also deep-copies the segments, and leaves pathVersion at 0.
 */
package unnamed;

    public abstract class VectorPath extends PathBase {

            public String pathName;
            public PathSegment[] pathData;
            public int pathVersion;
            public int pathFlags;

        public VectorPath() {
            pathData = null;
            pathVersion = 0;
        }

        public PathSegment[] getPathData() {
            return pathData;
        }

        public String getPathName() {
            return pathName;
        }

        public void setPathData(PathSegment[] pathData) {
            if (!ActivityContract.canMorph(this.pathData, pathData)) {
                // Storing a deep copy means the caller's array is not kept, so later edits by the
                // caller do not change this path.
                this.pathData = ActivityContract.deepCopy(pathData);
                return;
            }
            // Same structure: copy the values in place.
            PathSegment[] pathDataCopy = this.pathData;
            // The loop indexes the old segments with the new arrays' lengths, so it depends on
            // canMorph having accepted the pair.
            for (int i = 0; i < pathData.length; i++) {
                pathDataCopy[i].type = pathData[i].type;
                int j = 0;
                while (true) {
                    float[] params = pathData[i].params;
                    if (j >= params.length) {
                        break;
                    }
                    pathDataCopy[i].params[j] = params[j];
                    j++;
                }
            }
        }

        public VectorPath(VectorPath vectorPath) {
            this.pathName = vectorPath.pathName;
            this.pathFlags = vectorPath.pathFlags;
            this.pathData = ActivityContract.deepCopy(vectorPath.pathData);
        }
    }

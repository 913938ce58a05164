package com.pelvalia.data;

import android.opengl.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvalia.util.GeoUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of transformations from a reference image to the next reference
 * image (specified by ReferenceImage.Link).
 *
 */
public class Transform implements Parcelable {
		
	public float scale = 1;
	public boolean relative;
	public float angle;
	public float[] axis = new float[] { 0, 0, 1 };
	public float[] translation = new float[] { 0, 0, 0 };
	
	public boolean hasMatrix;
	public float[] matrix;
	
	public Transform() {
		
	}
	
	
	/**
	 * Reconstructor used to return this Transform from a Parcel
	 * @param parcel Parcel
	 */
	public Transform(Parcel parcel) {
		this.scale = parcel.readFloat();
		this.relative = GeoUtils.readBoolean(parcel);
		this.angle = parcel.readFloat();
		// Each array is preceded by its length, so the array can be sized before readFloatArray
		// fills it.
		this.axis = new float[parcel.readInt()];
		parcel.readFloatArray(this.axis);
		this.translation = new float[parcel.readInt()];
		parcel.readFloatArray(this.translation);
		this.hasMatrix = (parcel.readByte() == 1);
		// A second flag says whether the matrix follows. It tracks matrix != null, not hasMatrix.
		if(parcel.readByte() == 1) {
			this.matrix = new float[16];
			parcel.readFloatArray(this.matrix);
		}
	}
	
	public static Transform fromJson(JSONObject transformJson) throws JSONException {
		Transform transform = new Transform();
		transform.scale = (float)transformJson.optDouble("scale", 1);
		JSONObject rotateJson = transformJson.optJSONObject("rotate");
		if(rotateJson != null) {
			transform.relative = rotateJson.optBoolean("rel");
			// "angle" is required whenever "rotate" is present. The angle is in degrees, as
			// Matrix.rotateM expects.
			transform.angle = (float)rotateJson.getDouble("angle");
			if(rotateJson.has("axis")) {
				JSONObject axisJson = rotateJson.getJSONObject("axis");
				transform.axis[0] = (float)axisJson.optDouble("x", 0);
				transform.axis[1] = (float)axisJson.optDouble("y", 0);
				transform.axis[2] = (float)axisJson.optDouble("z", 0);
				// normalize axis vector
				float len = (float)Math.sqrt(transform.axis[0] * transform.axis[0] + transform.axis[1] * transform.axis[1] + transform.axis[2] * transform.axis[2]);
				if(len > 0) {
					transform.axis[0] /= len;
					transform.axis[1] /= len;
					transform.axis[2] /= len;
				} else {
					// if the given vector would be 0, then it will default to Z
					transform.axis[2] = 1;
				}
			}
		}
		JSONObject translateJson = transformJson.optJSONObject("translate");
		if(translateJson != null) {
			transform.translation[0] = (float)translateJson.optDouble("x", 0);
			transform.translation[1] = (float)translateJson.optDouble("y", 0);
			transform.translation[2] = (float)translateJson.optDouble("z", 0);
		}
		
		// Check whether or not we have a transformation matrix
		if(transformJson.has("matrix")) {
			transform.hasMatrix = true;
			JSONArray array = transformJson.getJSONArray("matrix");
			if(array.length() != 16) {
				throw new JSONException("Transformation matrix is not of size 16");
			} else {
				// Matrix must have 16 elements
				transform.matrix = new float[16];
				// Flip the array, since the matrix should be stored column major in order to use OpenGL directly
				for(int i = 0; i < 16; i++) {
					// The JSON is row-major. Element i reads row i%4, column i/4. For example, i=1
					// reads JSON index 4.
					transform.matrix[i] = (float)array.getDouble(((i % 4) * 4) + (i / 4));
				}
			}
		} else {
			// ..else, we compute the matrix by ourselves
			transform.matrix = new float[16];
			// Applied in the order translate, then rotate, then scale, so scaling happens about
			// the local origin.
			android.opengl.Matrix.setIdentityM(transform.matrix, 0);
			android.opengl.Matrix.translateM(transform.matrix, 0, transform.translation[0], transform.translation[1], transform.translation[2]);
			if(transform.angle != 0) {
				android.opengl.Matrix.rotateM(transform.matrix, 0, transform.angle, transform.axis[0], transform.axis[1], transform.axis[2]);
			}
			if(transform.scale != 1) {
				android.opengl.Matrix.scaleM(transform.matrix, 0, transform.scale, transform.scale, transform.scale);
			}
		}
		return transform;
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(this.scale);
		GeoUtils.writeBoolean(dest, this.relative);
		dest.writeFloat(this.angle);
		dest.writeInt(axis.length);
		dest.writeFloatArray(axis);
		dest.writeInt(translation.length);
		dest.writeFloatArray(translation);
		dest.writeByte((byte)(hasMatrix?1:0));
		// fromJson always sets matrix. A Transform made with the constructor has a null matrix.
		if(matrix != null) {
			dest.writeByte((byte)1);
			dest.writeFloatArray(matrix);
		} else {
			dest.writeByte((byte)0);
		}
	}


	/**
     * Creator class, needed by Android runtime for deserialization.
     *
     */
    public static final Parcelable.Creator CREATOR = new TransformCreator();
}

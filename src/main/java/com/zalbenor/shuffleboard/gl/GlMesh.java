package com.zalbenor.shuffleboard.gl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * An indexed triangle mesh with one texture and one shader program (GLES20). Subclasses set the
 * arrays in their constructor, either directly or as quads (addQuad, addLathe, then setQuads).
 */
public abstract class GlMesh {
	/**
	 * The default pair: position through projection × view × model, the texture lit by the light
	 * location (ambient 0.4 plus diffuse 0.6).
	 */
	private static final String VERTEX_SHADER =
			"uniform mat4 uProjMatrix;"
					+ "uniform mat4 uViewMatrix;"
					+ "uniform mat4 uModelMatrix;"
					+ "uniform vec3 uLightLocation;"
					+ "attribute vec3 aPosition;"
					+ "attribute vec3 aNormal;"
					+ "attribute vec2 aCoordinate;"
					+ "varying vec2 vCoordinate;"
					+ "varying float vLight;"
					+ "void main(){"
					+ "  vec4 p = uModelMatrix * vec4(aPosition, 1.0);"
					+ "  gl_Position = uProjMatrix * uViewMatrix * p;"
					+ "  vCoordinate = aCoordinate;"
					+ "  vec3 n = normalize((uModelMatrix * vec4(aNormal, 0.0)).xyz);"
					+ "  vLight = 0.4 + 0.6 * max(0.0, dot(n, normalize(uLightLocation - p.xyz)));"
					+ "}";
	private static final String FRAGMENT_SHADER =
			"precision mediump float;"
					+ "uniform sampler2D uTexture;"
					+ "varying vec2 vCoordinate;"
					+ "varying float vLight;"
					+ "void main(){"
					+ "  vec4 color = texture2D(uTexture, vCoordinate);"
					+ "  gl_FragColor = vec4(color.rgb * vLight, color.a);"
					+ "}";

	protected Bitmap bitmap;
	protected int textureId;

	private FloatBuffer vertices, normals, texCoords;
	private ShortBuffer indices;
	private int indexCount;
	private String vertexSource = VERTEX_SHADER, fragmentSource = FRAGMENT_SHADER;
	private int program;
	/**
	 * Quads waiting for setQuads: 12 corner coordinates and the bitmap part each.
	 */
	private final ArrayList<float[]> quads = new ArrayList<float[]>();

	public void setIndices(short[] index) {
		indices = ByteBuffer.allocateDirect(index.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		indices.put(index).position(0);
		indexCount = index.length;
	}

	public void setVertices(float[] vertex) {
		vertices = floats(vertex);
	}

	public void setNormals(float[] normal) {
		normals = floats(normal);
	}

	public void setTexCoords(float[] texCoord) {
		texCoords = floats(texCoord);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setShaders(String vertexShader, String fragmentShader) {
		vertexSource = vertexShader;
		fragmentSource = fragmentShader;
	}

	private static FloatBuffer floats(float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}

	/**
	 * Adds quad a, b, c, d (12 coordinates, counter-clockwise seen from the side it faces), flat
	 * shaded, showing bitmap part `part` (see setQuads).
	 */
	protected void addQuad(int part, float... corners) {
		float[] quad = Arrays.copyOf(corners, 13);
		quad[12] = part;
		quads.add(quad);
	}

	/**
	 * Adds the surface swept by turning the profile (r0, y0, r1, y1, ...) a full turn about the Y
	 * axis; profile edge k shows bitmap part parts[k]. Walked out along the bottom, up the outside
	 * and in along the top, the faces point outwards.
	 */
	protected void addLathe(float[] profile, int[] parts, int segments) {
		for (int k = 0; k + 3 < profile.length; k += 2) {
			float r0 = profile[k], y0 = profile[k + 1], r1 = profile[k + 2], y1 = profile[k + 3];
			for (int i = 0; i < segments; i++) {
				float c0 = (float) Math.cos(2 * Math.PI * i / segments), s0 = (float) -Math.sin(2 * Math.PI * i / segments);
				float c1 = (float) Math.cos(2 * Math.PI * (i + 1) / segments), s1 = (float) -Math.sin(2 * Math.PI * (i + 1) / segments);
				addQuad(parts[k / 2], r0 * c0, y0, r0 * s0, r0 * c1, y0, r0 * s1, r1 * c1, y1, r1 * s1, r1 * c0, y1, r1 * s0);
			}
		}
	}

	/**
	 * Turns the added quads into the vertex, normal, texture coordinate and index arrays. The
	 * bitmap holds `parts` parts side by side (see sideBySide); each quad spans the middle half of
	 * its part across and the whole bitmap down, so no neighbouring part bleeds in.
	 */
	protected void setQuads(int parts) {
		int n = quads.size();
		float[] pos = new float[n * 12], normal = new float[n * 12], tex = new float[n * 8];
		short[] index = new short[n * 6];
		for (int i = 0; i < n; i++) {
			float[] q = quads.get(i);
			System.arraycopy(q, 0, pos, i * 12, 12);
			// (c - a) × (d - b) is the face normal, also when a and b meet on the axis.
			float ux = q[6] - q[0], uy = q[7] - q[1], uz = q[8] - q[2];
			float vx = q[9] - q[3], vy = q[10] - q[4], vz = q[11] - q[5];
			float nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
			float length = Math.max(Matrix.length(nx, ny, nz), 1e-9f);
			for (int k = 0; k < 4; k++) {
				normal[i * 12 + k * 3] = nx / length;
				normal[i * 12 + k * 3 + 1] = ny / length;
				normal[i * 12 + k * 3 + 2] = nz / length;
			}
			float u0 = (q[12] + 0.25f) / parts, u1 = (q[12] + 0.75f) / parts;
			System.arraycopy(new float[]{u0, 1, u1, 1, u1, 0, u0, 0}, 0, tex, i * 8, 8);
			short s = (short) (i * 4);
			System.arraycopy(new short[]{s, (short) (s + 1), (short) (s + 2), s, (short) (s + 2), (short) (s + 3)}, 0, index, i * 6, 6);
		}
		setVertices(pos);
		setNormals(normal);
		setTexCoords(tex);
		setIndices(index);
	}

	/**
	 * One bitmap holding the given ones side by side, each scaled to the first one's size, so a
	 * mesh with several bitmaps keeps one texture.
	 */
	protected static Bitmap sideBySide(Bitmap... parts) {
		int w = parts[0].getWidth(), h = parts[0].getHeight();
		Bitmap result = Bitmap.createBitmap(w * parts.length, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		for (int i = 0; i < parts.length; i++) {
			canvas.drawBitmap(parts[i], null, new Rect(i * w, 0, (i + 1) * w, h), null);
		}
		return result;
	}

	/**
	 * Uploads the bitmap as this mesh's texture (clamped, nearest texel, any size).
	 */
	protected void createTexture() {
		int[] texturenames = new int[1];
		GLES20.glGenTextures(1, texturenames, 0);
		textureId = texturenames[0];
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
	}

	private static int compile(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	/**
	 * Builds the program and the texture; runs on the GL thread once a surface exists.
	 */
	public void load(GL10 gl) {
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, vertexSource));
		GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
		GLES20.glLinkProgram(program);
		createTexture();
	}

	/**
	 * Nothing is kept per surface: load makes the GL objects and the renderer sets the viewport.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	/**
	 * Draws the mesh: ortho is the projection, view the camera, shadow and projCamera the light's
	 * view and projection, parentTransform the model matrix. Every pass draws the same way.
	 */
	public void draw(GL10 gl, int pass, float[] ortho, float[] view, float[] shadow,
			float[] parentTransform, float[] projCamera, Drawable2.Vector3 lightLocation,
			Vector<Drawable2.Position> localGrids) {
		render(ortho, view, shadow, parentTransform, projCamera, lightLocation);
		drawOverlay(gl, ortho, view);
	}

	/**
	 * Draws the mesh with these matrices alone, as a pass seen from the light does: the light's
	 * matrices are the given ones and no light location is set.
	 */
	public void drawTransform(GL10 gl, float[] ortho, float[] view, float[] parentTransform) {
		render(ortho, view, view, parentTransform, ortho, new Drawable2.Vector3(0, 0, 0));
	}

	/**
	 * Drawn after the mesh; nothing by default.
	 */
	public void drawOverlay(GL10 gl, float[] proj, float[] view) {
	}

	private void render(float[] proj, float[] view, float[] lightView, float[] model, float[] lightProj,
			Drawable2.Vector3 light) {
		GLES20.glUseProgram(program);
		uniform("uProjMatrix", proj);
		uniform("uViewMatrix", view);
		uniform("uModelMatrix", model);
		uniform("uLightMatrix", lightView);
		uniform("uProjLightMatrix", lightProj);
		// The eye is the translation of the inverse view matrix.
		float[] eye = new float[16];
		Matrix.invertM(eye, 0, view, 0);
		GLES20.glUniform3f(GLES20.glGetUniformLocation(program, "uCamera"), eye[12], eye[13], eye[14]);
		GLES20.glUniform3f(GLES20.glGetUniformLocation(program, "uLightLocation"), light.x, light.y, light.z);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
		attribute("aPosition", 3, vertices);
		attribute("aNormal", 3, normals);
		attribute("aCoordinate", 2, texCoords);
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, indices);
	}

	private void uniform(String name, float[] matrix) {
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, name), 1, false, matrix, 0);
	}

	/**
	 * A shader that does not use the attribute has no location for it (-1), and it is skipped.
	 */
	private void attribute(String name, int size, FloatBuffer data) {
		int location = GLES20.glGetAttribLocation(program, name);
		if (location < 0) {
			return;
		}
		GLES20.glEnableVertexAttribArray(location);
		GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, 0, data);
	}
}

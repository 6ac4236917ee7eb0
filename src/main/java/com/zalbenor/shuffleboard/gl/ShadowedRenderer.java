/*
 * Draws one flat rectangle of the given width and depth, lit by a single point light, and passes
 * its own GLSL shaders to GlMesh through setShaders. The vertex shader computes ambient, diffuse
 * and specular terms for each vertex. The fragment shader scales the texture colour by their sum.
 * Texture coordinates use the same units as the size, so with repeat wrapping the bitmap tiles
 * once per unit.
 */
package com.zalbenor.shuffleboard.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class ShadowedRenderer extends GlMesh{
	/**
	 * The normal is moved by transforming aPosition+normal and aPosition with uModelMatrix and
	 * subtracting, which avoids a separate normal matrix and is exact under translation and
	 * rotation. Lighting uses the Blinn-Phong half vector: ambient fixed at 0.4, diffuse 0.7 times
	 * max(0, N·L), specular 0.3 times max(0, N·H) raised to 10.
	 */
	protected String vertexShader =
			"uniform mat4 uProjMatrix;"   							//正交投影矩阵		
					+ "uniform mat4 uProjLightMatrix;"	 +   "uniform mat4 uViewMatrix;" 									//摄像机位置朝向9参数矩阵
					+ "uniform mat4 uLightMatrix;"	 +   "uniform mat4 uModelMatrix;"
					+ "uniform vec3 uLightLocation;"   					    // 光源位置   					
					+ "uniform vec3 uCamera;"              				    // 摄像机
					+ "attribute vec3 aPosition;"
					+ "attribute vec3 aNormal;"
					+ "attribute vec2 aCoordinate;"
					+ "varying vec2 vCoordinate;"
					+ "varying vec4 vTexCoord;" 
					+ "varying vec4 ambient;"
					+ "varying vec4 diffuse;"
					+ "varying vec4 specular;"
					+ ""//定位光光照计算的方法
					+ "void pointLight("  
					+ "     in vec3 normal,"         
					+ "     inout vec4 ambient,"       
					+ "     inout vec4 diffuse,"        
					+ "     inout vec4 specular,"     
					+ "     in vec3 lightLocation,"       
					+ "     in vec4 lightAmbient," 
					+ "     in vec4 lightDiffuse,"
					+ "     in vec4 lightSpecular"       
					+ " )"   
					+ " {"    
					+ "    ambient=lightAmbient;" 
					+ "     vec3 normalTarget=aPosition+normal;" 
					+ "     vec3 newNormal=(uModelMatrix*vec4(normalTarget,1)).xyz-(uModelMatrix*vec4(aPosition,1)).xyz;"
					+ "    newNormal=normalize(newNormal);" 
					+ "     vec3 eye= uCamera-(uModelMatrix*vec4(aPosition,1)).xyz;"  
					+ "     vec3 vp= lightLocation-(uModelMatrix*vec4(aPosition,1)).xyz;"    
					+ "     float distance= dot(vp,vp);"     
					+ "     eye=normalize(eye);"	
					+ "    vp=normalize(vp);"						
					+ "    vec3 halfVector=vp+eye;" 
					+ "     halfVector=normalize(halfVector);"	
					+ "    float shininess=10.0;"   
					+ "     float nDotViewPosition=max(0.0,dot(newNormal,vp));"
					+ "     diffuse=lightDiffuse*nDotViewPosition;" 
					+ "     float nDotViewHalfVector=max(0.0,dot(newNormal,halfVector));" 
					+ "     float powerFactor=max(0.0,pow(nDotViewHalfVector,shininess));" 
					+ "     specular=lightSpecular*powerFactor;" 
					+ " }"


					+ " void main(){"
					+ "    gl_Position=uProjMatrix*uViewMatrix*uModelMatrix*vec4(aPosition,1);" // 根据总变换矩阵计算此次绘制此顶点位置
					+ "    vCoordinate=aCoordinate;"//将接收的纹理坐标传递给片元着色器
					+ "    vec4 ambientTemp, diffuseTemp, specularTemp;"//存放环境光照、漫反射光照、镜面光照的临时变量 
					+ "     vTexCoord = uProjLightMatrix*uLightMatrix*uModelMatrix*vec4(aPosition,1);"
					+ "    pointLight(normalize(aNormal), ambientTemp, diffuseTemp, specularTemp, uLightLocation, vec4(0.4,0.4,0.4,1.0), vec4(0.7,0.7,0.7,1.0), vec4(0.3,0.3,0.3,1.0));" //调用计算最终光照强度的方法
					+ "     ambient=ambientTemp;"  
					+ "     diffuse=diffuseTemp;"
					+ "     specular=specularTemp;"
					+ " }"; 

	/**
	 * Final colour is texture * (ambient + 2*(diffuse + specular + 0.2)). A surface turned away
	 * from the light gets 0.4 + 2*0.2 = 0.8 of the texel. One facing the light squarely, with no
	 * highlight, gets 0.4 + 2*(0.7 + 0.2) = 2.2, which a normal colour buffer clamps to full
	 * brightness.
	 */
	protected String fragmentShader =                        		
			"precision highp float;"		
					+ "uniform sampler2D uTexture;"        	//外部传入的纹理TextureID，这里使用sampler2D表示
					+ "uniform sampler2D uDepthTex;"       
					+ "varying vec2 vCoordinate;"            
					+ "varying vec4 ambient;"
					+ "varying vec4 diffuse;"
					+ "varying vec4 specular;"
					+ "varying vec4 vTexCoord;" 
					+ "float ShadowCalculation(vec4 fragPosLightSpace) {"
					+ "    vec3 projLightCoords = fragPosLightSpace.xyz / fragPosLightSpace.w;"
					+ "    projLightCoords = projLightCoords * 0.5 + 0.5;"
					+ "    float currentDepth = projLightCoords.z - 0.0005;"
					+ "    float shadow = 0.0;" 
					//shadow is 1.0 means not to sees, zero means can to see
					+ "     float pcfDepth = texture2D(uDepthTex, projLightCoords.xy).r;"  
					+ "     shadow += currentDepth > pcfDepth  ? 1.0 : 0.0;"
					+ "    if (projLightCoords.z < 0.0 || projLightCoords.z > 1.0 || projLightCoords.x < 0.0 || projLightCoords.x > 1.0 || projLightCoords.y < 0.0 || projLightCoords.y > 1.0)"
					+ "        shadow = 0.0;"
					+ "    return shadow;"
					+ "}"
					+ "void main(){"
					+ "   vec4 color=texture2D(uTexture,vCoordinate);"//根据纹理坐标，对片元进行着色
					+ "   gl_FragColor = color*(ambient+(2.0)*(diffuse+specular + 0.2));"  
					+ "}";//给此片元赋颜色值
	/**
	 * The same values serve as vertex positions and as texture coordinates.
	 */
	private float width, depth;

	public ShadowedRenderer(float width, float depth, Bitmap bitmap) {
		super();
		this.width = width;
		this.depth = depth;

		// With width 3 and depth 2 the corners reach texture coordinates (3, 2), so GL_REPEAT
		// shows the bitmap 3 by 2 times. v equals depth at z = 0 and 0 at z = depth.
		float texCoord[] = {
				0.0f,  depth,
				width,	depth, 

				0f,	0f,	            	
				width , 0f};	

		float[] pos = {
				0, 0.0f, 		0,
				width, 0.0f,	0,

				0.0f, 0.0f, 		depth,
				width, 0.0f, 		depth,		                
		};

		// Two triangles, 0-1-2 and 1-3-2, share the diagonal between vertices 1 and 2.
		this.setIndices(new short[]{
				0, 1, 2,
				1, 3, 2});


		this.setVertices(pos);

		// Normals point along -y, so in the mesh's own frame diffuse light is nonzero only when
		// the light lies below the plane.
		this.setNormals(new float[]{
				0.0f,-1.0f,0.0f,
				0.0f,-1.0f,0.0f,

				0.0f,-1.0f,0.0f,
				0.0f,-1.0f,0.0f,});

		this.setTexCoords(texCoord);

		this.setShaders(vertexShader, fragmentShader);
		this.setBitmap(bitmap);
	}


	@Override
	protected void createTexture() {
		int[] texturenames = new int[1];
		// Skipped for a null or recycled bitmap, leaving textureId as it was.
		if (bitmap != null && !bitmap.isRecycled()){
			GLES20.glGenTextures(1, texturenames, 0);
			textureId = texturenames[0];
			GLES20.glBindTexture(GL10.GL_TEXTURE_2D, texturenames[0]);
			GLES20.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST); 
			GLES20.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			// Repeat wrap lets coordinates beyond 1 tile the bitmap across the plane.
			GLES20.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
			GLES20.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);                 
		}
	}


	@Override
	public void drawOverlay(GL10 gl, float[] proj, float[] view) {
		//not supported
	}

	@Override
	public void draw(GL10 gl, int pass, float[] ortho, float[] view,
			float[] shadow,float[] parentTransform,float[] projCamera,
			Drawable2.Vector3 lightLocation,Vector<Drawable2.Position> localGrids) {
		super.draw(gl, pass, ortho, view, shadow, parentTransform,
				projCamera, lightLocation, localGrids);
	}

	@Override
	public void drawTransform(GL10 gl, float[] ortho, float[] view,
			float[] parentTransform) {
		//not supported
	}

}

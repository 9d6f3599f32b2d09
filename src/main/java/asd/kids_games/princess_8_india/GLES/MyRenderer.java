/*
 * Renders each frame of a runner scene in OpenGL ES 2.0: a girl model animated by the ball's
 * action, rows of ground, houses, obstacles and coins around her row, a sky backdrop and
 * butterflies. onSurfaceCreated creates the three shader programs, calls the base setup, then
 * builds the inner model classes that load meshes and textures, and only after that sets
 * isCreateComplite. drawGame reads the ball position, places the light and camera, and draws
 * scenery rows from viewDistanceBehind to viewDistanceFar around the ball's row, with the far rows
 * drawn after the girl and given a fading alpha. FrameRateRegulator runs at the start of each
 * frame and moves that row window by one row to keep the measured FPS between 25 and 30. The inner
 * classes read the renderer's shared state: tint arrays, selectedTexture, dressRes and the view
 * distances.
 */
package asd.kids_games.princess_8_india.GLES;

import android.opengl.GLES20;
import android.util.Log;

import asd.kids_games.abstract_game.ActivityAbstract;
import asd.kids_games.abstract_game.GLES.GLES_Programs;
import asd.kids_games.abstract_game.GLES.GameRendererASD;
import asd.kids_games.abstract_game.GLES.Mesh;
import asd.kids_games.abstract_game.GLES.MeshLoader;
import asd.kids_games.abstract_game.GLES.TextureHelper;
import asd.kids_games.abstract_game.util.Storage;
import asd.kids_games.princess_8_india.Level;
import asd.kids_games.princess_8_india.R;

import java.util.ArrayList;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyRenderer extends GameRendererASD {

	/**
	 * Read once when the renderer is built and used as an index into GirlModel.dressTextures, both
	 * when the animations are constructed and on every drawFrame, so it must lie in
	 * 0..dressTextures.size()-1.
	 */
	public int selectedTexture = Storage.getInt("Texture", ActivityAbstract.getActivity());
	
	/**
	 * RGB values are multiplied by GirlModel.lightScale (1.5) each frame into dressTint and
	 * legsTint; the alpha slot is not copied.
	 */
	public float[] dressColor = new float[] { 1, 1, 1, 1 };
	public float[] legsColor = new float[] { 1, 1, 1, 1 };

	private float eyeDistance;
	private float zoomMin = 6, zoomMax = 15;
	/**
	 * Blend factor between zoomMin and zoomMax in setEye: 0 gives an eye distance of 6, 1 gives
	 * 15, 0.5 gives 10.5.
	 */
	public float cameraZoom = 0.5f;

	public float cameraAVerticalTurn = 10;

	GLES_Programs.ProgramWaterTextured3Drop programWaterTextured;
	GLES_Programs.ProgramTextured programTextured;
	GLES_Programs.ProgramTextured_AmbiLight programAmbiLight;

	/**
	 * Shared with the scenery meshes in CityScenery; drawGame rewrites its alpha slot before each
	 * row is drawn.
	 */
	float[] ambientColor = new float[] { 1.6f, 1.6f, 1.6f, 1.0f };	
	float[] boostColor = new float[] { 2.6f, 2.6f, 2.6f, 1.0f };
	
	CityScenery cityScenery;
	CoinSpinner coinSpinner;
	GirlModel girl;
	SkyBackdrop skyBackdrop;
	ButterflySwarm butterflySwarm;

	/**
	 * Starting sizes of the drawn row window, counted from the ball's row; FrameRateRegulator
	 * changes the front and far values at runtime and then keeps far at front + 10.
	 */
	int viewDistanceFront = 60;
	int viewDistanceFar = viewDistanceFront * 2;
	int viewDistanceBehind = -20;

	int spareCounter = 2;

	FrameRateRegulator frameRateRegulator;
	
	/*****************************************************************************************************************************	
	 * Constructor
	 ******************************************************************************************************************************/
	public MyRenderer() {
		gameScale = 0.0005f;
		// With gameScale 0.0005 this sets the shared world scale to 0.5.
		GLES_Programs.WORLD_SCALE = 1000 * gameScale;
		frameRateRegulator = new FrameRateRegulator();
		k *= 20;
		near *= 20;
		// Overrides the inherited far distance with a fixed 400 instead of scaling it like near.
		far = 400;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Init opengl
		programWaterTextured = new GLES_Programs.ProgramWaterTextured3Drop();
		programTextured = new GLES_Programs.ProgramTextured();
		programAmbiLight = new GLES_Programs.ProgramTextured_AmbiLight();		
		// The programs are created before the base setup, and the model classes are built after
		// it.
		super.onSurfaceCreated(gl, config);
		
		long startTime = System.currentTimeMillis();
		
		girl = new GirlModel();
		// Logs how many milliseconds building GirlModel took, which includes loading its textures
		// and starting all fifteen frame loads.
		Log.d("TEST", "girl time=" + (System.currentTimeMillis() - startTime));
		
		cityScenery = new CityScenery();
		coinSpinner = new CoinSpinner();
		skyBackdrop = new SkyBackdrop();
		
		butterflySwarm = new ButterflySwarm();
				
		// Set only after every model object exists, since drawGame uses all of them.
		isCreateComplite = true;
	}
	

	/*****************************************************************************************************************************	
	 * Draw Game 	************************************************************************************************************************
	 * Главная функция рисования игры
	 ******************************************************************************************************************************/

	@Override
	public void drawGame() {

		// Get refers to game state:
		Level level = (Level) ActivityAbstract.getLevel();
		// The ball position drives the camera, the light, the girl's placement and which scenery
		// rows are drawn.
		float x = level.ballASD.x;
		float y = level.ballASD.y;
		float z = level.ballASD.z;

		// сит положения светильниука в 3д пространстве
		GLES_Programs.spotLight0[0] = -40;
		// The spot light is reset to the same fixed point every frame, unlike the ambient light,
		// which follows the ball.
		GLES_Programs.spotLight0[1] = -10;
		GLES_Programs.spotLight0[2] = 0;

		// Runs before the row loops so that this frame's loops use the view distances it has just
		// adjusted.
		frameRateRegulator.regulateFrameRate();

		// Пока уровень не запущен, угол поворота меняется каждый кадр
		if (!level.isStarted)
			rotationAngle = (rotationAngle + 1) % 360;

		// Настройка положения камеры
		setEye(level, x, y, z);
		// Обновление позиции источника света
		updateAmbientLight(level, x, y, z);
		
		// With face culling off, no triangles are dropped for facing away from the camera.
		GLES20.glDisable(GLES20.GL_CULL_FACE);

		// Puts both alpha slots back to full before the near rows.
		ambientColor[3] = boostColor[3] = 1.0f;
		
		// Truncates toward zero, so y = 12.7 gives row 12 and y = -0.5 gives row 0.
		int rowNum = (int) y;

		programAmbiLight.useProgram();
		
		// Draw city scenery:
		for (int i = viewDistanceBehind + rowNum; i <= viewDistanceFront + rowNum; i++) {
			// With the starting distances this visits rows rowNum-20 through rowNum+60, 81 rows in
			// all; the row at viewDistanceFront + rowNum is visited by this loop and again by the
			// far loop.
			cityScenery.drawRow(level, i, y);
			coinSpinner.drawCoin(level, i);
		}
		
		// Draw sky box
		skyBackdrop.drawSky(x, y);
		
		// Draw girl:
		try {		
			// Any exception while drawing the girl, for example frame % size on a mesh list that
			// is still empty, is caught here so the far scenery and butterflies are still drawn.
			girl.draw(level, x, y, z);
		} catch (Exception e) {

		}
		
		// Draw city scenery after girl:
		for (int i = viewDistanceFar + rowNum; i >= viewDistanceFront + rowNum; i--) {
			// Alpha falls from 1 at the front edge to 0 at the far edge. Example with y = 0, front
			// 60 and far 120: row 120 gives 1 - 60/60 = 0, row 90 gives 0.5 and row 60 gives 1.
			// The Math.min is needed because y is fractional: with y = 0.5 row 60 gives 1 +
			// 0.5/60, which is clamped to 1.
			ambientColor[3] = boostColor[3] = Math.min(1, 1 - 1.0f * (i - (viewDistanceFront + y)) / (viewDistanceFar - viewDistanceFront));			
			cityScenery.drawRow(level, i, y);
			coinSpinner.drawCoin(level, i);
		}

		// The butterflies are drawn after this switch, while the scenery, sky and girl were drawn
		// after programAmbiLight.useProgram().
		programTextured.useProgram();
		
		// Draw butterfly:
		butterflySwarm.drawButterflies(level);

		
	}
	
	

	/*****************************************************************************************************************************	
	 * SetEye	*********************************************************************************************************************
	 * Настройка камеры
	 ******************************************************************************************************************************/

	private void updateAmbientLight(Level level, float x, float y, float z) {
		// Обновляем амбиент звезды
		GLES_Programs.ambiLightPosition[0] = x + 10;
		// The ambient light sits at a fixed offset from the ball, 10 units to +x, 10 behind in y
		// and 5 up in z, so it moves with her every frame.
		GLES_Programs.ambiLightPosition[1] = y - 10;
		GLES_Programs.ambiLightPosition[2] = z + 5;
	}
	
	
	/**
	 * Builds the camera from the ball position: the look-at point stays at x = 0 and sits one unit
	 * above the ball. The eye is eyeDistance behind it in y and a third of that above it. Example
	 * with cameraZoom 0.5: eyeDistance = 6 + 9 * 0.5 = 10.5, so the eye is at (0, y - 10.5, z + 1
	 * + 3.5). super.setEye() is called last because it reads the arrays filled here.
	 */
	public void setEye(Level level, float x, float y, float z) {
		// чуть вперёд от центра направления взгляда
		lookTo[0] = 0;
		lookTo[1] = y;
		lookTo[2] = z + 1;

		// Определяем Eye в зависимости от zoom
		eyeDistance = zoomMin + (zoomMax - zoomMin) * cameraZoom;
		eyePosition[0] = lookTo[0];
		eyePosition[1] = lookTo[1] - eyeDistance;
		eyePosition[2] = lookTo[2] + eyeDistance / 3;

		super.setEye();
	}
	
	
	// Угол, меняющийся пока уровень не запущен:
	float rotationAngle = 0;
	
	// #################################################################################

	class GirlModel {
		
		/**
		 * Passed as null to every frame load.
		 */
		float[] modelColor =  null;
		float lightScale = 1.5f;
		
		/**
		 * Separate from the renderer's rotationAngle of the same name; draw eases it toward the
		 * ball's negative turnZ.
		 */
		float rotationAngle;
		
		float[] bodyTint = new float[] { 1.3f, 1.3f, 1.3f, 1.0f };
		float[] dressTint = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };
		float[] legsTint = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };
		
		/**
		 * Textures that fail to load are skipped, so positions in dressTextures can differ from
		 * positions in dressRes, and selectedTexture indexes the shorter list.
		 */
		int girlTexture;
		ArrayList<Integer> dressTextures = new ArrayList<Integer>();
		
		RunAnimation runAnimation;
		JumpAnimation jumpAnimation;
		DownAnimation downAnimation;
		FallAnimation fallAnimation;
		Fall2Animation fall2Animation;

		
		/**
		 * Textures are loaded before the animations are built, because every animation constructor
		 * passes girlTexture and dressTextures.get(selectedTexture) to the frame loader.
		 */
		public GirlModel(){
			girlTexture = TextureHelper.loadTexture(ActivityAbstract.getActivity(), R.drawable.girl_elp_texture);			
			
			for (int dress : dressRes) {
				int texture = TextureHelper.loadTexture(ActivityAbstract.getActivity(), dress);
				if (texture != 0){
					dressTextures.add(texture);
				}
	        }

			runAnimation = new RunAnimation(0.6f);
			jumpAnimation = new JumpAnimation(0.6f);
			downAnimation = new DownAnimation(0.6f);
			fallAnimation = new FallAnimation(0.6f);
			fall2Animation = new Fall2Animation(0.6f);
						
		}
				
		void draw(Level level, float x, float y, float z){
			
			// Moves 20% of the remaining gap toward the target each frame. Example: with the
			// target at 30 and the angle at 0, it becomes 6, then 10.8, then 14.64.
			rotationAngle += (-level.ballASD.turnZ - rotationAngle) * 0.2f;
			// dressTint and legsTint are the same arrays handed to the frame loader, so they are
			// rewritten in place here rather than replaced.
			dressTint[0] = dressColor[0] * lightScale;
			dressTint[1] = dressColor[1] * lightScale;
			dressTint[2] = dressColor[2] * lightScale;
			legsTint[0] = legsColor[0] * lightScale;
			legsTint[1] = legsColor[1] * lightScale;
			legsTint[2] = legsColor[2] * lightScale;

			
			// Action codes pick the clip: 0 run, 1 down, 2 jump, 3 fall, 4 fall2; any other value
			// draws nothing. Each clip is turned 180 degrees plus the eased angle about Z.
			switch (((Level.Ball)level.ballASD).action) {
			case 0:
				runAnimation.drawFrame(x, y, z, 0, 0, 180 + rotationAngle, ((Level.Ball)level.ballASD).frame);
				break;
			case 2:
				jumpAnimation.drawFrame(x, y, z, 0, 0, 180 + rotationAngle, ((Level.Ball)level.ballASD).frame);
				break;
			case 1:
				downAnimation.drawFrame(x, y, z, 0, 0, 180 + rotationAngle, ((Level.Ball)level.ballASD).frame);
				break;
			case 3:
				fallAnimation.drawFrame(x, y, z, 0, 0, 180 + rotationAngle, ((Level.Ball)level.ballASD).frame);
				break;
			case 4:
				fall2Animation.drawFrame(x, y, z, 0, 0, 180 + rotationAngle, ((Level.Ball)level.ballASD).frame);
				break;
			default:
				break;
			}				
		}
		
		/**
		 * Each clip keeps three parallel mesh lists, one each for body, dress and legs, filled by
		 * MeshLoader.loadframesAsinc and drawn at the same position and rotation.
		 */
		class RunAnimation{
			ArrayList<Mesh> bodyMeshes = new ArrayList<Mesh>();
			ArrayList<Mesh> dressMeshes = new ArrayList<Mesh>();
			ArrayList<Mesh> legMeshes = new ArrayList<Mesh>();
			
			public RunAnimation(float scale){
			MeshLoader.loadframesAsinc("girl_india.db", "india_princess_run_body", bodyMeshes, 0, scale, bodyTint, girlTexture, modelColor);
				MeshLoader.loadframesAsinc("girl_india.db", "india_princess_run_dress", dressMeshes, 0, scale, dressTint, dressTextures.get(selectedTexture), modelColor);
				MeshLoader.loadframesAsinc("girl_india.db", "india_princess_run_legs", legMeshes, 0, scale, legsTint, girlTexture, modelColor);				
			}
			
			public void drawFrame(float x, float y, float z, float rotateX, float rotateY, float rotateZ, int frame){
				// Rebinds the dress texture each draw so that a change to selectedTexture shows up
				// without reloading the meshes.
				dressMeshes.get(frame % dressMeshes.size()).setTexture(dressTextures.get(selectedTexture));
				// frame % size loops the clip; with 20 meshes, frame 47 draws mesh 7.
				GLES_Programs.currentProgram.drawMesh(dressMeshes.get(frame % dressMeshes.size()), x, y, z, rotateX, rotateY, rotateZ);
				GLES_Programs.currentProgram.drawMesh(bodyMeshes.get(frame % bodyMeshes.size()), x, y, z, rotateX, rotateY, rotateZ);
				GLES_Programs.currentProgram.drawMesh(legMeshes.get(frame % legMeshes.size()), x, y, z, rotateX, rotateY, rotateZ);				
			}

		}
		
		class JumpAnimation{
			ArrayList<Mesh> bodyMeshes = new ArrayList<Mesh>();
			ArrayList<Mesh> dressMeshes = new ArrayList<Mesh>();
			ArrayList<Mesh> legMeshes = new ArrayList<Mesh>();
			
			public JumpAnimation(float scale){
				MeshLoader.loadframesAsinc("girl_india.db", "india_princess_jump_body", bodyMeshes, 21, scale, bodyTint, girlTexture, modelColor);
				MeshLoader.loadframesAsinc("girl_india.db", "india_princess_jump_dress", dressMeshes, 21, scale, dressTint, dressTextures.get(selectedTexture), modelColor);
				MeshLoader.loadframesAsinc("girl_india.db", "india_princess_jump_legs", legMeshes, 21, scale, legsTint, girlTexture, modelColor);
			}
			
			/**
			 * Indexes all three lists with the same currFrame, so they need at least currFrame + 1
			 * meshes each.
			 */
			public void drawFrame(float x, float y, float z, float rotateX, float rotateY, float rotateZ, int frame){
				dressMeshes.get(frame % dressMeshes.size()).setTexture(dressTextures.get(selectedTexture));
				// Below frame 20 the jump plays at half speed, then one mesh per frame, offset by
				// 10, holding the last mesh. Example: frame 10 gives 5, frame 19 gives 9, frame 20
				// gives 10, frame 25 gives 15.
				int currFrame = Math.min(frame < 20 ? frame / 2 : frame - 10, dressMeshes.size() - 1);
				GLES_Programs.currentProgram.drawMesh(dressMeshes.get(currFrame), x, y, z, rotateX, rotateY, rotateZ);
				GLES_Programs.currentProgram.drawMesh(bodyMeshes.get(currFrame), x, y, z, rotateX, rotateY, rotateZ);
				GLES_Programs.currentProgram.drawMesh(legMeshes.get(currFrame), x, y, z, rotateX, rotateY, rotateZ);				
			}
		}
		
		class DownAnimation{
			ArrayList<Mesh> bodyMeshes = new ArrayList<Mesh>();
			ArrayList<Mesh> dressMeshes = new ArrayList<Mesh>();
			ArrayList<Mesh> legMeshes = new ArrayList<Mesh>();
			
			public DownAnimation(float scale){
				MeshLoader.loadframesAsinc("girl_india.db", "india_princess_down_body", bodyMeshes, 41, scale, bodyTint, girlTexture, modelColor);
				MeshLoader.loadframesAsinc("girl_india.db", "india_princess_down_dress", dressMeshes, 41, scale, dressTint, dressTextures.get(selectedTexture), modelColor);
				MeshLoader.loadframesAsinc("girl_india.db", "india_princess_down_legs", legMeshes, 41, scale, legsTint, girlTexture, modelColor);
			}
			
			/**
			 * Loops like the run clip, using frame % size on each list.
			 */
			public void drawFrame(float x, float y, float z, float rotateX, float rotateY, float rotateZ, int frame){
				dressMeshes.get(frame % dressMeshes.size()).setTexture(dressTextures.get(selectedTexture));
				GLES_Programs.currentProgram.drawMesh(dressMeshes.get(frame % dressMeshes.size()), x, y, z, rotateX, rotateY, rotateZ);
				GLES_Programs.currentProgram.drawMesh(bodyMeshes.get(frame % bodyMeshes.size()), x, y, z, rotateX, rotateY, rotateZ);
				GLES_Programs.currentProgram.drawMesh(legMeshes.get(frame % legMeshes.size()), x, y, z, rotateX, rotateY, rotateZ);
				
			}
		}
	
		class FallAnimation{
			ArrayList<Mesh> bodyMeshes = new ArrayList<Mesh>();
			ArrayList<Mesh> dressMeshes = new ArrayList<Mesh>();
			ArrayList<Mesh> legMeshes = new ArrayList<Mesh>();
			
			public FallAnimation(float scale){
				MeshLoader.loadframesAsinc("girl_india.db", "india_princess_fall_body", bodyMeshes, 61, scale, bodyTint, girlTexture, modelColor);
				MeshLoader.loadframesAsinc("girl_india.db", "india_princess_fall_dress", dressMeshes, 61, scale, dressTint, dressTextures.get(selectedTexture), modelColor);
				MeshLoader.loadframesAsinc("girl_india.db", "india_princess_fall_legs", legMeshes, 61, scale, legsTint, girlTexture, modelColor);
				
			}
			
			/**
			 * Plays once and then holds: with 20 meshes, frame 5 draws mesh 5 and frame 30 draws
			 * mesh 19.
			 */
			public void drawFrame(float x, float y, float z, float rotateX, float rotateY, float rotateZ, int frame){
				dressMeshes.get(Math.min(frame, dressMeshes.size() - 1)).setTexture(dressTextures.get(selectedTexture));
				GLES_Programs.currentProgram.drawMesh(dressMeshes.get(Math.min(frame, dressMeshes.size() - 1)), x, y, z, rotateX, rotateY, rotateZ);
				GLES_Programs.currentProgram.drawMesh(bodyMeshes.get(Math.min(frame, bodyMeshes.size() - 1)), x, y, z, rotateX, rotateY, rotateZ);
				GLES_Programs.currentProgram.drawMesh(legMeshes.get(Math.min(frame, legMeshes.size() - 1)), x, y, z, rotateX, rotateY, rotateZ);
				
			}
		}
		
		class Fall2Animation{
			ArrayList<Mesh> bodyMeshes = new ArrayList<Mesh>();
			ArrayList<Mesh> dressMeshes = new ArrayList<Mesh>();
			ArrayList<Mesh> legMeshes = new ArrayList<Mesh>();
			
			public Fall2Animation(float scale){
				MeshLoader.loadframesAsinc("girl_india.db", "india_princess_fall2_body", bodyMeshes, 80, scale, bodyTint, girlTexture, modelColor);
				MeshLoader.loadframesAsinc("girl_india.db", "india_princess_fall2_dress", dressMeshes, 80, scale, dressTint, dressTextures.get(selectedTexture), modelColor);
				MeshLoader.loadframesAsinc("girl_india.db", "india_princess_fall2_legs", legMeshes, 80, scale, legsTint, girlTexture, modelColor);
				
			}
			
			/**
			 * Same play-once-and-hold indexing as FallAnimation, applied to the fall2 lists.
			 */
			public void drawFrame(float x, float y, float z, float rotateX, float rotateY, float rotateZ, int frame){
				dressMeshes.get(Math.min(frame, dressMeshes.size() - 1)).setTexture(dressTextures.get(selectedTexture));
				GLES_Programs.currentProgram.drawMesh(dressMeshes.get(Math.min(frame, dressMeshes.size() - 1)), x, y, z, rotateX, rotateY, rotateZ);
				GLES_Programs.currentProgram.drawMesh(bodyMeshes.get(Math.min(frame, bodyMeshes.size() - 1)), x, y, z, rotateX, rotateY, rotateZ);
				GLES_Programs.currentProgram.drawMesh(legMeshes.get(Math.min(frame, legMeshes.size() - 1)), x, y, z, rotateX, rotateY, rotateZ);
				
			}
		}
		

		
	}
	
//	----------------------------------------------------------------
	
	class CityScenery{
		/**
		 * This field initializer runs before the constructor body, which then creates the buffers
		 * for grassMesh.
		 */
		Mesh grassMesh = MeshLoader.loadMesh("india_around.db", "grass_0");
		Mesh borderMesh;
		Mesh roadMesh;
		Mesh elephantMesh;
		Mesh tukTukMesh;
		Mesh cowMesh;
		Mesh snakeMesh;
		Mesh palaceMesh;
		ArrayList<Mesh> houseMeshes = new ArrayList<Mesh>();
		
		
		public CityScenery(){
			float groundSize = 5;
			
		// Пол:
		GameRendererASD.createBuffers(grassMesh, groundSize, ambientColor, TextureHelper.loadTexture(
				ActivityAbstract.getActivity(), R.drawable.ground_15_small, GLES20.GL_LINEAR_MIPMAP_NEAREST, GLES20.GL_LINEAR), null);

		// Бордюр
		borderMesh = MeshLoader.loadMesh("india_around.db", "bordur_0");
		GameRendererASD.createBuffers(borderMesh, groundSize, ambientColor, TextureHelper.loadTexture(
				ActivityAbstract.getActivity(), R.drawable.road_brick_55_small, GLES20.GL_LINEAR_MIPMAP_NEAREST, GLES20.GL_LINEAR), null);

		// Дорога
		roadMesh = MeshLoader.loadMesh("india_around.db", "road_0");
		GameRendererASD.createBuffers(roadMesh, groundSize, ambientColor, TextureHelper.loadTexture(
				ActivityAbstract.getActivity(), R.drawable.doroga, GLES20.GL_LINEAR_MIPMAP_NEAREST, GLES20.GL_LINEAR), null);

		// The elephant, tuk-tuk, cow and snake meshes all share this one texture.
		int pregradiTextures = TextureHelper.loadTexture(ActivityAbstract.getActivity(), R.drawable.slon_tuktuk_korova_zmeya);
		// Препятствия:
		elephantMesh = MeshLoader.loadMesh("india_around.db", "elefants_0");
		GameRendererASD.createBuffers(elephantMesh, groundSize, ambientColor, pregradiTextures, null);
		tukTukMesh = MeshLoader.loadMesh("india_around.db", "tuk_tuk_0");
		GameRendererASD.createBuffers(tukTukMesh, groundSize, ambientColor, pregradiTextures, null);
		cowMesh = MeshLoader.loadMesh("india_around.db", "cow_0");		
		GameRendererASD.createBuffers(cowMesh, groundSize, ambientColor, pregradiTextures, null);
		
		snakeMesh = MeshLoader.loadMesh("india_around.db", "snake_0");		
		GameRendererASD.createBuffers(snakeMesh, groundSize, ambientColor, pregradiTextures, null);
		
		//Дома:
		String[] houseNames = new String[] { "house_1_0", "house_2_0", "house_3_0", "house_4_0", "mosgue_0", "temple_0" };
		int housesTexture = TextureHelper.loadTexture(ActivityAbstract.getActivity(), R.drawable.doma3, GLES20.GL_LINEAR_MIPMAP_NEAREST, GLES20.GL_LINEAR);
		for (String houseName : houseNames) {
			Mesh houseMesh = MeshLoader.loadMesh("india_around.db", houseName);
			// Houses are built with size 20 and the palace with 60, against 5 for the ground
			// pieces.
			GameRendererASD.createBuffers(houseMesh, 20, ambientColor, housesTexture, null);
			houseMeshes.add(houseMesh);
		}
		
		palaceMesh = MeshLoader.loadMesh("india_around.db", "palace_0");
		// The palace gets a null colour instead of the shared ambientColor, so the alpha changes
		// drawGame makes to ambientColor are not passed to it.
		GameRendererASD.createBuffers(palaceMesh, 60, null, housesTexture, null);
		
	
		
		}
		
		/**
		 * Draws whatever belongs on one row index; drawGame calls it for every row in the window,
		 * so most of the checks below are per-row filters.
		 */
		void drawRow(Level level, int row, float y){
			// Java's % keeps the sign, so -8 % 8 is 0 and negative rows every 8 also get ground;
			// ground is placed once every 8 rows at 8x8 scale.
			if (row % 8 == 0){
				GLES_Programs.currentProgram.drawMesh(roadMesh, 0, row, 0, 0, 0, 0, 8, 8, 1);
				GLES_Programs.currentProgram.drawMesh(grassMesh, 0, row, 0, 0, 0, 0, 8, 8, 1);
				GLES_Programs.currentProgram.drawMesh(borderMesh, 0, row, 0, 0, 0, 0, 8, 8, 1);
				}
			
			// Houses stop 8 rows past the road's end, where the palace is drawn.
			if (row < level.road.size + 8 && row % 8 == 0){
				
				// The house index is picked from the row number, so the same row always shows the
				// same house. Example row 8: left 10.8 % 6 → 4, right 8.8 % 6 → 2. Math.abs keeps
				// negative rows in range: row -8 gives -4.8 → -4 → 4.
				GLES_Programs.currentProgram.drawMesh(houseMeshes.get(Math.abs((int) (row * 1.35f % houseMeshes.size()))), 4.5f, row, 0, 
						0, 0, -90);		// левый
				GLES_Programs.currentProgram.drawMesh(houseMeshes.get(Math.abs((int) (row * 1.1f % houseMeshes.size()))), -4.5f, row, 0, 
						0, 0, 90);		// правый					
			}
			
			
			// Exactly one row draws the palace, 8 rows further on than the row itself.
			if (row == level.road.size + 8)
				GLES_Programs.currentProgram.drawMesh(palaceMesh, 0, row + 8, 0.1f, 0, 0, -90);

			
			// A null map entry means the row has no obstacle; the check comes before the switch
			// because unboxing a null Integer would throw.
			Integer pregradType = level.road.pregradi.get(row);
			if (pregradType != null)
			switch (pregradType) {
			case 0:
				// Even rows put the elephant at x = 1 facing 0 degrees, odd rows at x = -1 facing
				// 180.
				GLES_Programs.currentProgram.drawMesh(elephantMesh, row % 2 == 0 ? 1 : -1, row, 0, 
				0, 0, row % 2 == 0 ? 0 : 180, 10, 10, 10);
				break;
			case 1:
				// Heading comes from the row's last digit: row 23 gives 10 * 3 - 50 = -20 degrees.
				GLES_Programs.currentProgram.drawMesh(tukTukMesh, row % 2 == 0 ? 1 : -1, row, 0, 
						0, 0, 10 * (row % 10) - 50, 7, 7, 7);
				break;
			case 3:
				GLES_Programs.currentProgram.drawMesh(cowMesh, row % 2 == 0 ? 1 : -1, row, 0, 
						0, 0, 8 * (row % 10) + 10, 7, 7, 7);
				break;
			case 2:
				// Only the snake is centred at x = 0 rather than placed by row parity.
				GLES_Programs.currentProgram.drawMesh(snakeMesh, 0, row, 0, 
						0, 0, 0, 8, 8, 8);
				break;

			default:
				break;
			}
			
		}
	
	}
	
//	----------------------------------------------------------------
	
	class CoinSpinner{
		
		Mesh coinMesh = MeshLoader.loadMesh("coin.db", "coin0");
		float[] coinTint = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };
		
		public CoinSpinner(){
	
		int coinTexture = TextureHelper.loadTexture(ActivityAbstract.getActivity(), R.drawable.coin_texture);
		// The tint array is created once and shared by every coin drawn.
		GameRendererASD.createBuffers(coinMesh, 0.1f, coinTint, coinTexture, null);
		
		}
		
		void drawCoin(Level level, int row){
			
			// Coins are looked up by row; a null entry draws nothing, and only type 0 is drawn.
			Level.Road.Bonus coin = level.road.bonuses.get(row);
			
			if (coin!=null)
				switch (coin.type) {
				case 0:
					// One degree per 10 ms, so a full turn takes 3.6 s. The y term shifts each
					// coin's phase by 70 ms per unit: a coin at y = 10 is 700 ms, or 70 degrees,
					// ahead of one at y = 0.
					GLES_Programs.currentProgram.drawMesh(coinMesh, coin.x, coin.y, coin.z, 0, 0, 
							((long) coin.y * 70L + System.currentTimeMillis()) % 100000L / 10f);					// вращением сумулируем
				break;
				default:
					break;
				}
		}
	}

//	----------------------------------------------------------------
	
	class SkyBackdrop{
		/**
		 * The cloud and mountain meshes share the sky_mount texture, which is sampled with nearest
		 * filtering.
		 */
		Mesh cloudMesh = MeshLoader.loadMesh("india_around.db", "nebo");
		Mesh mountainMesh;
		
		public SkyBackdrop(){
		float[] skyColor = new float[] { 2.0f, 2.0f, 2.0f, 1.0f };
		int cloudTexture = TextureHelper.loadTexture(ActivityAbstract.getActivity(), R.drawable.sky_mount, GLES20.GL_NEAREST, GLES20.GL_NEAREST);			
		GameRendererASD.createBuffers(cloudMesh, 0.136f, skyColor, cloudTexture, null);
		
		// Горы
		mountainMesh = MeshLoader.loadMesh("india_around.db", "gori");
		GameRendererASD.createBuffers(mountainMesh, 0.17f, skyColor, cloudTexture, null);
		}
		
		void drawSky(float x, float y){
		
		// Both backdrop meshes take the ball's y, so they keep a constant y distance from the
		// player. The clouds turn one degree per second of wall-clock time.
		GLES_Programs.currentProgram.drawMesh(cloudMesh, 0, y, -80, 0, 0, System.currentTimeMillis() % 10000000 / 1000f, 200, 200, 200);
		
		// The mountains use a fixed -30 degree turn and half the vertical scale of the clouds.
		GLES_Programs.currentProgram.drawMesh(mountainMesh, 0, y, -40, 0, 0, -30, 200, 200, 100);					
			
		
		}
	}
	
//	----------------------------------------------------------------
	
	class ButterflySwarm{
		ArrayList<Mesh> butterflyMeshes = new ArrayList<Mesh>();
		ArrayList<Integer> butterflyTextures = new ArrayList<Integer>();
		
		public ButterflySwarm(){
		// Загрузка визуальных моделей для бабочек:
		float[] butterflyColor = new float[] { 1f, 1f, 1f, 1f };
		// Frames load synchronously here, unlike the girl, and are buffered with no texture,
		// because each butterfly binds its own texture at draw time.
		MeshLoader.loadframes("butterflys.db", "butterfly_", butterflyMeshes);
		for (Mesh mesh : butterflyMeshes) {
			GameRendererASD.createBuffers(mesh, 0.1f, butterflyColor, null, null);
		}
		// Загрузка текстур для бабочек:
		int[] butterflyTexturesIds = new int[] { R.drawable.blue, R.drawable.green, R.drawable.red, R.drawable.red_yellow_6, R.drawable.rose, R.drawable.violet,
				R.drawable.yellow, R.drawable.yellow_2 };
		
		for (int textureId : butterflyTexturesIds) {
			int loadedTexture = TextureHelper.loadTexture(ActivityAbstract.getActivity(), textureId);			
			// Only ids above 0 are kept, so butterfly.texture indexes this compacted list.
			if(loadedTexture > 0) butterflyTextures.add(loadedTexture);
		}
		}
		
		void drawButterflies(Level level){
						
			// Draw butterfly:
			for (int i = 0; i < level.allButterflies.size(); i++) {
				Level.Butterfly butterfly = level.allButterflies.get(i);
				if (butterfly == null)
					continue;
				
				// All butterflies share these meshes, so the alpha and texture set below are
				// overwritten for each butterfly right before it is drawn.
				Mesh mesh = butterflyMeshes.get(butterfly.frame % butterflyMeshes.size());
				// Fades with the butterfly's frame: frame 25 gives 0.75, frame 100 gives 0, and
				// later frames go below 0.
				float butterflyAlphaLevel = 1 - butterfly.frame * 1.0f / 100;
				mesh.color[3] = butterflyAlphaLevel;
				
				mesh.setTexture(butterflyTextures.get(butterfly.texture));
															
				GLES_Programs.currentProgram.drawMesh(mesh, butterfly.x, butterfly.y, butterfly.z, 0, 0, -butterfly.zTurn);
			}
			
		}
	}
	
	
//	----------------------------------------------------------------	
	public static int[] dressRes =  new int[] { R.drawable.dress_4, R.drawable.dress_5, R.drawable.dress_6, R.drawable.dress_blue, R.drawable.dress_red, R.drawable.dress_yellow };
	
	
	class FrameRateRegulator{
		final int frameHistorySize = 100;		// Количество кадров, на основании которых производим вычисления
		/**
		 * Holds at most frameHistorySize timestamps; the oldest is dropped once the 101st is
		 * added.
		 */
		LinkedList<Long> frameTimes = new LinkedList<Long>();
		final int minDistance = 30;		// Минимальная граница отображения клеток
		final int maxDistance = 200;		// Максимальная граница отображения клеток
		final int minFps = 25;		// Нижняя граница FPS
		final int maxFps = 30;		// Верняя граница FPS
		final int extraOffset = 10;		// Дополнительное расстояние для дальних объектов
		
		
		/**
		 * Called once per drawGame. Each call moves viewDistanceFront by at most one row within
		 * 30..200 and then sets viewDistanceFar to front + 10.
		 */
		void regulateFrameRate(){
			
			
			frameTimes.add(System.currentTimeMillis());
			if (frameTimes.size() > frameHistorySize) frameTimes.removeFirst();
			// Divides the time span by the sample count, not the gap count. Example: 100 stamps
			// spanning 3300 ms gives 33 ms, which is 30 FPS, so nothing changes. On the first call
			// there is only one stamp, the span is 0, fps becomes 1000, and the window grows:
			// front goes 60 → 61 and far 120 → 71.
			int averageFrameMillis = (int) Math.abs((frameTimes.getFirst() - frameTimes.getLast()) / frameTimes.size());		// Среднее значение между замерами
			// A zero average is treated as 1 ms to avoid dividing by zero, which reads as 1000
			// FPS.
			int fps = 1000 / (averageFrameMillis <= 0 ? 1 : averageFrameMillis); 		// Фиксируем количество FPS	
			
			if (fps  < minFps){		// Если FPS падает...
					// Example: an average of 45 ms gives 22 FPS, so front drops by one row, never
					// below 30.
					viewDistanceFront = Math.max(minDistance, viewDistanceFront - 1);		// корректируем величину дальности видимости
					viewDistanceFar = viewDistanceFront + extraOffset;										
			} else if (fps > maxFps){		// Если FPS возрастать...
					viewDistanceFront = Math.min(maxDistance, viewDistanceFront + 1);
					viewDistanceFar = viewDistanceFront + extraOffset;
			}
		}
		
	}
	
	
}

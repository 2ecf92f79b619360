/*
 * Reads article images from disk in the background and places them as pictures anchored in
 * worksheet cells. The constructor submits one read per image path to a reader pool. addImage then
 * waits for that read, adds the bytes to the workbook once per path and caches the picture index,
 * and insertImageIntoCell sizes the row and anchors the picture. Insertions can run on a second
 * pool, so workbook and drawing changes happen under this object's lock. awaitImageTasks must come
 * after the last insertion: it shuts both pools, waits for the insertions and clears the caches.
 */
package egr.eai.ws.plugins.excel;

import egr.eai.ws.plugins.commons.concurrent.NamedThreadFactory;
import egr.eai.ws.plugins.excel.model.ArticleImage;
import egr.eai.ws.plugins.excel.model.RowItem;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.WordUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.ImageUtils;
import org.apache.poi.util.IOUtils;
import org.apache.poi.util.Units;
import org.apache.poi.xssf.usermodel.XSSFPictureData;

public class CellUtil {
	
	private static final ThreadFactory IMAGE_HANDLER_THREAD_FACTORY = new NamedThreadFactory("excel-image-handler");
	
	private final Workbook workbook;
	private final WorkbookHelper helper;
	
	/**
	 * Maps a path to the index returned by Workbook.addPicture; an entry means the picture is
	 * already in the workbook.
	 */
	private final ConcurrentMap<String, Integer> pictureIndexCache;
	/**
	 * Maps a path to its pending or finished read; a finished future holds null when the file is
	 * missing or is not JPEG or PNG.
	 */
	private final ConcurrentMap<String, Future<ArticleImage>> imageCache;
	
	private final ExecutorService insertImageService;
	private final ExecutorService imageReaderService;
	
	public CellUtil(Workbook workbook, WorkbookHelper helper, ArticleList articleList) {
		this.workbook 			= workbook;
		this.helper 			= helper;
		this.pictureIndexCache 	= new ConcurrentHashMap<>();
		this.imageCache			= new ConcurrentHashMap<>();
		
		this.insertImageService = initExecutor();
		this.imageReaderService	= initExecutor();
		
		articleList.forEach(this::addImageToCache);
	}
	
	public static int calculateApproxRowHeight(String value, int columnWidth) {
		double width = Units.columnWidthToEMU(columnWidth);
		// Each line of the value is wrapped at charsPerLine - 1 characters, with long words
		// broken, and each wrapped piece counts as one line; e.g. "a\nb" in a wide column gives 2
		// lines and returns 510.
		int charsPerLine = (int)width / 66691;
		int numberOfLines = (int) Arrays.stream(value.split("\r\n|\n|\r"))
				.flatMap(line -> {
					return Arrays.stream(WordUtils.wrap(line, charsPerLine - 1, "\n", true).split("\n"));
				})
				.count();
		
		return 255 * numberOfLines;
	}
	
	public static Dimension resizeToColumn(Dimension imageDimension, int columnWidth) {
		double width 		= Units.columnWidthToEMU(columnWidth) + Units.pixelToEMU(5);
		double imgWidth 	= Units.pixelToEMU(imageDimension.width);
		double imgHeight	= Units.pixelToEMU(imageDimension.height);
		// The height is scaled by the same factor as the width, which keeps the aspect ratio; the
		// result is in EMU. For example, a 200 by 100 pixel image becomes the column width plus 5
		// pixels, by half that width.
		double height 		= (width / imgWidth) * imgHeight;
		
		return new Dimension((int)width, (int)height);
	}

	public int addImage(String absolutePath) {
		if (pictureIndexCache.containsKey(absolutePath)) {
			return pictureIndexCache.get(absolutePath);
		}

		// No article had this path, so there is no read to wait for.
		if (!imageCache.containsKey(absolutePath)) {
			return -1;
		}

		try {
			synchronized (this) {
				// Another insert thread may have added this path's picture since the check above.
				if (pictureIndexCache.containsKey(absolutePath)) {
					return pictureIndexCache.get(absolutePath);
				}
				// Blocks until the reader task finishes; a null read makes getBytes throw, which
				// the RuntimeException branch reports before -1 is returned.
				ArticleImage artImage = imageCache.get(absolutePath).get();
				int pictureIndex = workbook.addPicture(artImage.getBytes(), artImage.getFormat());
				
				pictureIndexCache.putIfAbsent(absolutePath, pictureIndex);
				
				return pictureIndex;
			}
			
		} catch (InterruptedException ex) {
			helper.supErrHandler.err("excel-image-error", "excel", "Failed to add image!");
			
		} catch (RuntimeException | ExecutionException ex) {
			helper.supErrHandler.err("excel-image-error", "excel", ex, "Failed to add image!");
		}
		
		return -1;
	}
	
	public synchronized Dimension getPictureDimensions(int pictureIndex) {
		// Expects an XSSF workbook, and relies on the index from addPicture being the picture's
		// position in getAllPictures. It holds the lock of addImage, which adds to that list.
		XSSFPictureData pictureData = (XSSFPictureData) workbook.getAllPictures().get(pictureIndex);
		
		try {
			Dimension size = ImageUtils.getImageDimension(new ByteArrayInputStream(pictureData.getData()), pictureData.getPictureType());
			
			// When parsing the header yields a zero side, the whole image is decoded to measure
			// it; any failure falls back to 100 by 100.
			if (size.height == 0 || size.width == 0) {
				BufferedImage img = ImageIO.read(new ByteArrayInputStream(pictureData.getData()));
				return new Dimension(img.getWidth(), img.getHeight());
			}
	
			return size;
			
		} catch (RuntimeException | IOException ex) {
			helper.supErrHandler.err("excel-image-error", "excel", ex, "Failed to get image dimensions!");
			return new Dimension(100, 100);
		}
	}
	
	public boolean insertImageIntoCell(String absolutePath, Cell cell, int columnWidth) {
		int pictureIndex = addImage(absolutePath);
		
		if (pictureIndex == -1) {
			return false;
		}
		
		Dimension size 			= getPictureDimensions(pictureIndex);
		
		if (size.width == 0 || size.height == 0) {
			return false;
		}
		
		size = resizeToColumn(size, columnWidth);
		
		// The inset, in EMU, of the picture from the cell's edges; the anchor's second point is
		// the scaled size minus this inset, measured from the same cell.
		int offset = 72000;
		
		synchronized (this) {
			// The row height is set to the scaled image height so that the picture fits; the sheet
			// and drawing are changed under the same lock that addImage uses.
			cell.getRow().setHeightInPoints((float)Units.toPoints(size.height));
			
			Drawing drawing 		= cell.getSheet().createDrawingPatriarch();
			ClientAnchor clientAnchor = drawing.createAnchor(
				offset,
				offset,
				size.width - offset,
				size.height - offset,
				cell.getColumnIndex(),
				cell.getRowIndex(),
				cell.getColumnIndex(),
				cell.getRowIndex()
			);
			
			drawing.createPicture(clientAnchor, pictureIndex);
		}
		
		return true;
	}
	
	public void insertImageIntoCell(String imagePath, Cell cell, int columnWidth, Consumer<Cell> onError) {
		insertImageService.submit(() -> {
			boolean imageAdded = insertImageIntoCell(imagePath, cell, columnWidth);
			
			// A blank path reports no error, so rows without an image stay untouched.
			if (!imageAdded && StringUtils.isNotBlank(imagePath)) {
				onError.accept(cell);
			}
		});
	}
	
	public void awaitImageTasks() {
		try {
			boolean failedOrderlyShutdown = false;
			
			imageReaderService.shutdown();
			insertImageService.shutdown();
			
			// Only the insert pool is awaited, for up to 60 seconds. The caches are cleared even
			// after a timeout, before the exception is thrown, and any later submit is rejected
			// because both pools are shut down.
			if (!insertImageService.awaitTermination(60, TimeUnit.SECONDS)) {
				failedOrderlyShutdown = true;
			}
			
			pictureIndexCache.clear();
			imageCache.clear();
			
			if (failedOrderlyShutdown) {
				throw new IllegalStateException("Failed to insert all images!");
			}
			
		} catch (InterruptedException ex) {
			throw new IllegalStateException("Failed to complete all image tasks!");
		}
	}
	
	private void addImageToCache(RowItem rowItem) {
		Optional<String> imagePath = rowItem.getAbsoluteImagePath();
		
		if (!imagePath.isPresent()) {
			return;
		}
		
		String absolutePath = imagePath.get();
		
		// The first future stored for a path is kept, and later articles with the same path use
		// it.
		imageCache.putIfAbsent(absolutePath, imageReaderService.submit(() -> readImage(absolutePath)));
	}
	
	private ArticleImage readImage(String absolutePath) {
		File file = new File(absolutePath);
		String extension = FilenameUtils.getExtension(file.getName());
		
		// Only existing files with a jpg, jpeg or png extension, in any letter case, are read;
		// anything else yields null.
		if (!file.exists() || StringUtils.isBlank(extension)) {
			return null;
		}
		
		int format;
		
		switch (extension.toLowerCase()) {
			case "jpg":
			case "jpeg":
				format = Workbook.PICTURE_TYPE_JPEG;
				break;
				
			case "png":
				format = Workbook.PICTURE_TYPE_PNG;
				break;
				
			default:
				return null;
		}
		
		try (InputStream is = new FileInputStream(file)) {
			byte[] bytes = IOUtils.toByteArray(is);
	
			return new ArticleImage(format, bytes);
			
		} catch (RuntimeException | IOException ex) {
			helper.supErrHandler.err("excel-image-error", "excel", ex, "Failed to read image data!");
			return null;
		}
		
	}

	private static ExecutorService initExecutor() {
		BlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>();
		int threadCount = Runtime.getRuntime().availableProcessors() + 1; 
		
		// The pool has at least 10 threads, or the processor count plus one if that is more. Core
		// and maximum sizes are equal and the queue is unbounded, so the abort policy only rejects
		// tasks after shutdown.
		threadCount = threadCount < 10 ? 10 : threadCount;
		
		return new ThreadPoolExecutor(
			threadCount,
			threadCount,
			60,
			TimeUnit.SECONDS,
			blockingQueue,
			IMAGE_HANDLER_THREAD_FACTORY,
			new ThreadPoolExecutor.AbortPolicy()
		);
	}
}

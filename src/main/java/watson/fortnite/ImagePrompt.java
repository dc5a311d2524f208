/*
 * Collects an image name, a path and a save-local flag in a dialog and hands them to the window
 * passed in. The path can be typed in or picked through a file chooser limited to ImageFilter. OK
 * copies the fields into the stored values, closes the dialog, then calls the window's
 * loadNewImage with them. Cancel resets those values to empty and false and closes without calling
 * the window. The getters return what OK or Cancel last stored, or the empty defaults before
 * either is pressed.
 */
package watson.fortnite;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class ImagePrompt extends JDialog {

	private static final long serialVersionUID = 99921940837363821L;
	private final JPanel contentPanel = new JPanel();
	private JTextField imageNameField;
	private JTextField imagePathField;
	/**
	 * Starts as the empty string rather than null, and every later assignment is null-guarded, so
	 * the getters never return null.
	 */
	private String imagePath = "";
	private String imageName = "";
	private boolean saveLocal = false;

	public ImagePrompt(CheckPlotter window) {
		this.setTitle("Input Image Information");
		this.setBounds(100, 100, 450, 174);
		this.getContentPane().setLayout(new BorderLayout());
		this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		this.getContentPane().add(this.contentPanel, BorderLayout.CENTER);
		this.contentPanel.setLayout(new BorderLayout(0, 0));

		// Declared outside the blocks and final so that the OK listener, built in a later block,
		// can read the check box.
		final JCheckBox chckbxSaveLocalCopy;

		{
			JPanel imageNamePanel = new JPanel();
			this.contentPanel.add(imageNamePanel, BorderLayout.WEST);

			JLabel lblImageName = new JLabel("   Image Name:");
			imageNamePanel.add(lblImageName);

			this.imageNameField = new JTextField();
			imageNamePanel.add(this.imageNameField);
			this.imageNameField.setColumns(17);

			chckbxSaveLocalCopy = new JCheckBox("Save Local Copy");
			chckbxSaveLocalCopy
					.setToolTipText("<html><center>Saves a copy of the image<br>locally to the computer (only for urls).</center></html>");
			imageNamePanel.add(chckbxSaveLocalCopy);
		}

		{
			JPanel imagePathPanel = new JPanel();
			this.contentPanel.add(imagePathPanel, BorderLayout.NORTH);

			JLabel lblImagePath = new JLabel("Image Path:");

			imagePathPanel.add(lblImagePath);

			this.imagePathField = new JTextField();
			imagePathPanel.add(this.imagePathField);
			this.imagePathField.setColumns(20);

			JButton btnBrowse = new JButton("Browse");
			btnBrowse.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					JFileChooser fileChooser = new JFileChooser();
					fileChooser.addChoosableFileFilter(new ImageFilter());
					// With the accept-all choice removed, ImageFilter is the chooser's only
					// filter, so browsing shows only what it accepts.
					fileChooser.setAcceptAllFileFilterUsed(false);

					int option = fileChooser.showOpenDialog(ImagePrompt.this.contentPanel);
					// If the chooser is cancelled or closed, the path field keeps its earlier
					// text.
					if (option == JFileChooser.APPROVE_OPTION) {
						File file = fileChooser.getSelectedFile();
						ImagePrompt.this.imagePathField.setText(file == null ? "" : file.getAbsolutePath());
					}
				}
			});
			imagePathPanel.add(btnBrowse);
		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			this.getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("OK");
				okButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Each value falls back to "" (or false for the check box) when its
						// component or text is null, so loadNewImage never receives a null name or
						// path.
						ImagePrompt.this.imageName = (ImagePrompt.this.imageNameField == null || ImagePrompt.this.imageNameField.getText() == null) ? ""
								: ImagePrompt.this.imageNameField.getText();
						ImagePrompt.this.imagePath = (ImagePrompt.this.imagePathField == null || ImagePrompt.this.imagePathField
								.getText() == null) ? "" : ImagePrompt.this.imagePathField.getText();
						ImagePrompt.this.saveLocal = (chckbxSaveLocalCopy == null) ? false : chckbxSaveLocalCopy
								.isSelected();
						// The dialog is disposed before loadNewImage runs, so the prompt is
						// already closed while the window loads the image.
						ImagePrompt.this.dispose();
						window.loadNewImage(imageName, imagePath, saveLocal);
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				// Makes Enter in any field trigger OK.
				this.getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton("Cancel");
				cancelButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Cleared so that a caller reading the getters after Cancel sees empty
						// values and false, not those left by an earlier OK.
						ImagePrompt.this.imagePath = "";
						ImagePrompt.this.imageName = "";
						ImagePrompt.this.saveLocal = false;
						ImagePrompt.this.dispose();
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}

	}

	public String getImagePath() {
		return this.imagePath;
	}

	public String getImageName() {
		return this.imageName;
	}

	public boolean isSaveLocal() {
		return this.saveLocal;
	}

}
